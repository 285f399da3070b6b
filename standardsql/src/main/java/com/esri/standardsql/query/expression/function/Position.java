/*
 * Holds the two string operands of a POSITION call as a query expression tree node, which visitors
 * reach through accept. Operands stay in written order: equals compares them slot by slot and
 * hashCode folds them with a factor of 31, so swapping them yields a different, unequal node.
 * isAggregate reports false, and the reported type is fixed rather than derived from the operands.
 */
package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

/**
 * Non-aggregate node over two string operands, kept in the order they were written. Both are
 * non-null from construction on.
 */
public class Position extends Function {

    Expression argument;
    Expression argument2;

    public Position(Expression argument, Expression argument2) {
        // Both setters reject null, so a constructed Position always has both operands.
        this.setArgument(argument);
        this.setArgument2(argument2);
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

    /**
     * The check runs before the assignment, so a rejected null keeps the earlier second operand.
     */
    public void setArgument2(Expression argument2) throws StandardSqlRuntimeException {
        if (argument2 == null) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }

        this.argument2 = argument2;
    }

    @Override
    public <T> T accept(QueryVisitor<T> visitor) {
        // Returns whatever the chosen visit overload returns for this node.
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

        Position position = (Position) o;

        if (argument != null ? !argument.equals(position.argument) : position.argument != null) return false;
        return argument2 != null ? argument2.equals(position.argument2) : position.argument2 == null;
    }

    @Override
    public int hashCode() {
        // Example: operand hashes 4 and 1 give 31*4+1 = 125; swapped, they give 31*1+4 = 35.
        int result = argument != null ? argument.hashCode() : 0;
        result = 31 * result + (argument2 != null ? argument2.hashCode() : 0);
        return result;
    }

    @Override
    public Integer getDatatype() {
        // Always INTEGER, since the result is a character position.
        return Types.INTEGER;
    }
}
