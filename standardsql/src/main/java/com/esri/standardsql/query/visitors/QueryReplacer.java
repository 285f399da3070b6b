package com.esri.standardsql.query.visitors;

import com.esri.standardsql.query.QueryNode;
import com.esri.standardsql.query.expression.Column;
import com.esri.standardsql.query.expression.Expression;

import java.util.Map;

/**
 * Rebuilds a query tree with every column whose name text is a key of the map replaced by the
 * map's expression.
 */
public class QueryReplacer extends QueryRegenerator
{
    private final Map<String, Expression> replacements;

    public QueryReplacer(Map<String, Expression> replacements)
    {
        this.replacements = replacements;
    }

    @Override
    public QueryNode visit(Column node)
    {
        Expression replacement = replacements.get(node.getColumnName().getText());
        return replacement != null ? replacement : super.visit(node);
    }
}
