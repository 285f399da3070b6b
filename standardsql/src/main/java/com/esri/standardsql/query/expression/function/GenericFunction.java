package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.datatyping.DataTypes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.util.List;

/**
 * Node for a function known only by name, with a list of operands. The name and the list are
 * non-null from construction on; whether it is an aggregate is fixed when it is built.
 */
public class GenericFunction extends Function {

    String name;
    List<Expression> arguments;
    boolean aggregate;

    public GenericFunction(String name, List<Expression> arguments, boolean aggregate) {
        this.setName(name);
        this.setArguments(arguments);
        this.aggregate = aggregate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) throws StandardSqlRuntimeException {
        if (name == null) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }

        this.name = name;
    }

    public List<Expression> getArguments() {
        return arguments;
    }

    public void setArguments(List<Expression> arguments) throws StandardSqlRuntimeException {
        // A null list is rejected, as in ExpressionList; an empty one is fine.
        if (arguments == null) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }

        this.arguments = arguments;
    }

    @Override
    public <T> T accept(QueryVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean isAggregate() {
        // Whatever the constructor was given, unlike the fixed answer of the named function nodes.
        return aggregate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GenericFunction that = (GenericFunction) o;

        // The name is compared as written, so case counts.
        if (aggregate != that.aggregate) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return arguments != null ? arguments.equals(that.arguments) : that.arguments == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (arguments != null ? arguments.hashCode() : 0);
        result = 31 * result + (aggregate ? 1 : 0);
        return result;
    }

    @Override
    public Integer getDatatype() {
        // Nothing is known about the function, so neither is its type.
        return DataTypes.UNKNOWN;
    }
}
