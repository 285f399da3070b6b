package com.esri.standardsql.query.visitors;

import com.esri.standardsql.query.Name;
import com.esri.standardsql.query.QueryNode;
import com.esri.standardsql.query.Table;
import com.esri.standardsql.query.expression.Column;

/**
 * Rebuilds a query tree with its columns qualified by a table: an unqualified column gets the
 * table, a column qualified by another table gets it only when existing qualifiers are overridden.
 */
public class QueryColumnQualifier extends QueryRegenerator
{
    private final Table table;
    private final boolean overrideExistingQualifiers;

    public QueryColumnQualifier(Table table, boolean overrideExistingQualifiers)
    {
        this.table = table;
        this.overrideExistingQualifiers = overrideExistingQualifiers;
    }

    @Override
    public QueryNode visit(Column node)
    {
        if (node.getQualifier() == null || overrideExistingQualifiers)
        {
            return keep(new Column((Name) visit((QueryNode) node.getColumnName()), table, node.getDatatype()), node);
        }
        return super.visit(node);
    }
}
