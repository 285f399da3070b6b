/*
 * Non-aggregate node for the arc sine of one required operand, typed DECIMAL whatever the
 * operand's type. setArgument is the only path that writes the operand. It throws on null, so
 * every later read, such as equals or a visitor calling getArgument, sees a set value. accept
 * dispatches to the QueryVisitor overload for Asin.
 */
package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

public class Asin extends Function {

    Expression argument;

    public Asin(Expression argument) {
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
        // The constructor also goes through this setter, so argument is never null afterwards.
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
        // The exact class test keeps an Acos or Atan over the same operand from ever equalling an
        // Asin.
        if (o == null || getClass() != o.getClass()) return false;

        Asin asin = (Asin) o;

        return argument != null ? argument.equals(asin.argument) : asin.argument == null;
    }

    @Override
    public int hashCode() {
        // The hash is taken from the operand alone, in line with equals.
        return argument != null ? argument.hashCode() : 0;
    }

    @Override
    public Integer getDatatype() {
        // DECIMAL even for an INTEGER operand, because the operand's type is never read.
        return Types.DECIMAL;
    }
}
