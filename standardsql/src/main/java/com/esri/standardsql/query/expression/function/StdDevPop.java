/*
 * An aggregate node over one operand, typed DECIMAL. The constructor stores the operand through
 * setArgument, which refuses null, and accept routes the node to the visitor overload for a
 * StdDevPop. Equality needs the same class and an equal operand.
 */
package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

public class StdDevPop extends Function {

    /**
     * Package-private, so code in this package can replace it without going through the null
     * check.
     */
    Expression argument;

    public StdDevPop(Expression argument) {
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
        // Reported as an aggregate, the same as StdDev and StdDevSamp.
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass comparison keeps StdDevPop distinct from StdDev over the same operand, although
        // their hashes match.
        if (o == null || getClass() != o.getClass()) return false;

        StdDevPop stdDevPop = (StdDevPop) o;

        return argument != null ? argument.equals(stdDevPop.argument) : stdDevPop.argument == null;
    }

    @Override
    public int hashCode() {
        // The operand's hash alone; no class-specific value is mixed in.
        return argument != null ? argument.hashCode() : 0;
    }

    @Override
    public Integer getDatatype() {
        // A fixed DECIMAL; the operand's datatype has no effect on it.
        return Types.DECIMAL;
    }
}
