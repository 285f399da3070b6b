package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.datatyping.DataTypes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;
import java.util.Locale;

/**
 * Non-aggregate node over one operand and a target type, kept as the type text the query gave,
 * e.g. VARCHAR(10) or DECIMAL(10,2). Both are non-null from construction on.
 */
public class Cast extends Function {

    Expression argument;
    String dataType;

    public Cast(Expression argument, String dataType) {
        this.setArgument(argument);
        this.setDataType(dataType);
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

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) throws StandardSqlRuntimeException {
        // Null is rejected here, so getDatatype can read the type text without a null check.
        if (dataType == null) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }

        this.dataType = dataType;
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

        Cast cast = (Cast) o;

        // The type text is compared as written, so INT and INTEGER targets are unequal.
        if (argument != null ? !argument.equals(cast.argument) : cast.argument != null) return false;
        return dataType != null ? dataType.equals(cast.dataType) : cast.dataType == null;
    }

    @Override
    public int hashCode() {
        int result = argument != null ? argument.hashCode() : 0;
        result = 31 * result + (dataType != null ? dataType.hashCode() : 0);
        return result;
    }

    @Override
    public Integer getDatatype() {
        // Only the leading word counts, in any case: VARCHAR(10) maps to VARCHAR and decimal(10,2)
        // to DECIMAL. The operand's type never matters.
        switch (dataType.split("[^A-Za-z]", 2)[0].toUpperCase(Locale.ROOT)) {
            case "CHAR": return Types.CHAR;
            case "VARCHAR": return Types.VARCHAR;
            case "INTEGER": case "INT": return Types.INTEGER;
            case "SMALLINT": return Types.SMALLINT;
            case "BIGINT": return Types.BIGINT;
            case "DECIMAL": return Types.DECIMAL;
            case "NUMERIC": return Types.NUMERIC;
            case "FLOAT": return Types.FLOAT;
            case "REAL": return Types.REAL;
            case "DOUBLE": return Types.DOUBLE;
            case "DATE": return Types.DATE;
            case "TIME": return Types.TIME;
            case "TIMESTAMP": return Types.TIMESTAMP;
            default: return DataTypes.UNKNOWN;
        }
    }
}
