package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

/**
 * Aggregate node over one operand, or over * when asterisk is set. The operand may be null only in
 * the asterisk form.
 */
public class Count extends Function {

    Expression argument;
    boolean asterisk;

    public Count(Expression argument, boolean asterisk) {
        // The flag is set first, because setArgument reads it.
        this.asterisk = asterisk;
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
        // COUNT(*) has no operand, so null is rejected only when asterisk is false.
        if (argument == null && !asterisk) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }

        this.argument = argument;
    }

    public boolean isAsterisk() {
        return asterisk;
    }

    @Override
    public boolean isAggregate() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Count count = (Count) o;

        // The operand may be null here, in the asterisk form.
        if (asterisk != count.asterisk) return false;
        return argument != null ? argument.equals(count.argument) : count.argument == null;
    }

    @Override
    public int hashCode() {
        int result = argument != null ? argument.hashCode() : 0;
        result = 31 * result + (asterisk ? 1 : 0);
        return result;
    }

    @Override
    public Integer getDatatype() {
        // Always INTEGER, since the result is a row count.
        return Types.INTEGER;
    }
}
