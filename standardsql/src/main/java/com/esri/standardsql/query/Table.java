package com.esri.standardsql.query;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.util.StandardSqlRuntimeException;

/**
 * A table reference, optionally qualified by schema and catalog (catalog.schema.table).
 */
public class Table extends QueryNode
{
    Name catalog;
    Name schema;
    Name table;

    /**
     * Construct a new table reference.
     *
     * @param catalog catalog name, or null
     * @param schema  schema name, or null
     * @param table   not-null table name
     */
    public Table(Name catalog, Name schema, Name table)
    {
        if (table == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
    }

    /**
     * Get the catalog name.
     *
     * @return catalog, possibly null
     */
    public Name getCatalog()
    {
        return catalog;
    }

    /**
     * Get the schema name.
     *
     * @return schema, possibly null
     */
    public Name getSchema()
    {
        return schema;
    }

    /**
     * Get the table name.
     *
     * @return table
     */
    public Name getTable()
    {
        return table;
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

        Table other = (Table) o;

        if (catalog != null ? !catalog.equals(other.catalog) : other.catalog != null)
        {
            return false;
        }
        if (schema != null ? !schema.equals(other.schema) : other.schema != null)
        {
            return false;
        }
        return table != null ? table.equals(other.table) : other.table == null;
    }

    @Override
    public int hashCode()
    {
        int result = catalog != null ? catalog.hashCode() : 0;
        result = 31 * result + (schema != null ? schema.hashCode() : 0);
        result = 31 * result + (table != null ? table.hashCode() : 0);
        return result;
    }
}
