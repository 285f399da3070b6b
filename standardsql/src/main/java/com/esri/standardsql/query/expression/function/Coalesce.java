package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;
import java.util.List;
import java.util.Objects;

/**
 * Non-aggregate node over a list of operands. The list is non-null from construction on; it is
 * stored as given, not copied.
 */
public class Coalesce extends Function {

    List<Expression> arguments;

    public Coalesce(List<Expression> arguments) {
        this.setArguments(arguments);
    }

    @Override
    public <T> T accept(QueryVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public List<Expression> getArguments() {
        return arguments;
    }

    public void setArguments(List<Expression> arguments) throws StandardSqlRuntimeException {
        // A null list is rejected, as in ExpressionList, so callers can iterate without a check.
        if (arguments == null) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }

        this.arguments = arguments;
    }

    @Override
    public boolean isAggregate() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Coalesce coalesce = (Coalesce) o;

        // List equality compares the operands in order.
        return arguments != null ? arguments.equals(coalesce.arguments) : coalesce.arguments == null;
    }

    @Override
    public int hashCode() {
        return arguments != null ? arguments.hashCode() : 0;
    }

    @Override
    public Integer getDatatype() {
        // The first operand not typed NULL decides, so COALESCE(NULL, 5) takes the type of 5.
        // Null when every operand is a NULL, or when there are none.
        for (Expression argument : arguments) {
            Integer datatype = argument.getDatatype();
            if (!Objects.equals(datatype, Types.NULL)) return datatype;
        }
        return null;
    }
}
