package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

/**
 * Aggregate node over one operand. The operand is non-null from construction on.
 */
public class Sum extends Function {

    Expression argument;

    public Sum(Expression argument) {
        this.setArgument(argument);
    }

    @Override
    public <T> T accept(QueryVisitor<T> visitor) {
        return visitor.visit(this);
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

    @Override
    public boolean isAggregate() {
        // An aggregate, like Avg.
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Sum sum = (Sum) o;

        return argument != null ? argument.equals(sum.argument) : sum.argument == null;
    }

    @Override
    public int hashCode() {
        return argument != null ? argument.hashCode() : 0;
    }

    @Override
    public Integer getDatatype() {
        // Follows the operand's type, so a SUM of INTEGER values is INTEGER.
        return argument.getDatatype();
    }
}
