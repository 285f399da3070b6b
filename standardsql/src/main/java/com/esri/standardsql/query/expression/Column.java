package com.esri.standardsql.query.expression;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.Name;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.Table;
import com.esri.standardsql.util.StandardSqlRuntimeException;

/**
 * A column reference, optionally qualified by its table (qualifier.columnName).
 */
public class Column extends Expression
{
    Name columnName;
    Table qualifier;
    Integer datatype;

    /**
     * @param columnName not-null name of the column
     * @param qualifier  table qualifying the column, or null
     * @param datatype   type of the column from the table metadata, or null if unknown
     */
    public Column(Name columnName, Table qualifier, Integer datatype)
    {
        if (columnName == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.columnName = columnName;
        this.qualifier = qualifier;
        this.datatype = datatype;
    }

    /**
     * Get the column name.
     *
     * @return columnName
     */
    public Name getColumnName()
    {
        return columnName;
    }

    /**
     * Get the table qualifying the column.
     *
     * @return qualifier, possibly null
     */
    public Table getQualifier()
    {
        return qualifier;
    }

    @Override
    public Integer getDatatype()
    {
        return datatype;
    }

    @Override
    public <T> T accept(QueryVisitor<T> visitor)
    {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        Column column = (Column) o;

        if (columnName != null ? !columnName.equals(column.columnName) : column.columnName != null)
        {
            return false;
        }
        if (qualifier != null ? !qualifier.equals(column.qualifier) : column.qualifier != null)
        {
            return false;
        }
        return datatype != null ? datatype.equals(column.datatype) : column.datatype == null;
    }

    @Override
    public int hashCode()
    {
        int result = columnName != null ? columnName.hashCode() : 0;
        result = 31 * result + (qualifier != null ? qualifier.hashCode() : 0);
        result = 31 * result + (datatype != null ? datatype.hashCode() : 0);
        return result;
    }
}
