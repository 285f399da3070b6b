package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

/**
 * Non-aggregate node over three operands: the string, the start and the length. All three are
 * non-null from construction on.
 */
public class Substring extends Function {

    Expression argument;
    Expression argument2;
    Expression argument3;

    public Substring(Expression argument, Expression argument2, Expression argument3) {
        // The setters run in order, so the first null operand is the one that fails.
        this.setArgument(argument);
        this.setArgument2(argument2);
        this.setArgument3(argument3);
    }

    public Expression getArgument() {
        return argument;
    }

    public void setArgument(Expression argument) throws StandardSqlRuntimeException {
        if (argument == null) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }

        this.argument = argument;
    }

    public Expression getArgument2() {
        return argument2;
    }

    public void setArgument2(Expression argument2) throws StandardSqlRuntimeException {
        if (argument2 == null) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }

        this.argument2 = argument2;
    }

    public Expression getArgument3() {
        return argument3;
    }

    public void setArgument3(Expression argument3) throws StandardSqlRuntimeException {
        // The length is required too; there is no two-operand form of this node.
        if (argument3 == null) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }

        this.argument3 = argument3;
    }

    @Override
    public <T> T accept(QueryVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean isAggregate() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Substring substring = (Substring) o;

        // Operands are compared position by position.
        if (argument != null ? !argument.equals(substring.argument) : substring.argument != null) return false;
        if (argument2 != null ? !argument2.equals(substring.argument2) : substring.argument2 != null) return false;
        return argument3 != null ? argument3.equals(substring.argument3) : substring.argument3 == null;
    }

    @Override
    public int hashCode() {
        int result = argument != null ? argument.hashCode() : 0;
        result = 31 * result + (argument2 != null ? argument2.hashCode() : 0);
        result = 31 * result + (argument3 != null ? argument3.hashCode() : 0);
        return result;
    }

    @Override
    public Integer getDatatype() {
        // Always VARCHAR, whatever the operands' types.
        return Types.VARCHAR;
    }
}
