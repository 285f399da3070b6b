package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

/**
 * Non-aggregate node over one string operand. The operand is non-null from construction on.
 */
public class CharLength extends Function {

    Expression argument;

    public CharLength(Expression argument) {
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
        // Only null is rejected here; whether the operand is a string is checked by the datatype
        // validator.
        if (argument == null) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }

        this.argument = argument;
    }

    @Override
    public boolean isAggregate() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CharLength charLength = (CharLength) o;

        return argument != null ? argument.equals(charLength.argument) : charLength.argument == null;
    }

    @Override
    public int hashCode() {
        return argument != null ? argument.hashCode() : 0;
    }

    @Override
    public Integer getDatatype() {
        // Always INTEGER, since the result is a count of characters.
        return Types.INTEGER;
    }
}
