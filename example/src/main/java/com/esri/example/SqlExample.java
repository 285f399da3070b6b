/*
 * Sets up a parser over a three-column table, parses the first command-line argument as one
 * expression, then prints the node's class with its input text and the Elasticsearch query
 * translated from it.
 */
package com.esri.example;

import com.esri.standardsql.Metadata;
import com.esri.standardsql.StandardSql;
import com.esri.standardsql.datatyping.DatatypeValidatorBase;
import com.esri.standardsql.elasticsearch.TranslatorElasticsearch;
import com.esri.standardsql.evaluation.LiteralEvaluatorBase;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.validation.ValidatorBase;

import java.sql.Types;

/** Parses the expression given as the argument over a small table and prints its Elasticsearch query. */
public class SqlExample
{
    public static void main(String[] args) throws Exception
    {
        Metadata metadata = new Metadata.MetadataBuilder()
                .addField("x", Types.INTEGER)
                .addField("name", Types.VARCHAR)
                .addField("d", Types.DATE)
                .caseInsensitiveWhenUnquoted(true)
                .build();
        // The two validator calls take different types: the DatatypeValidatorBase is the one
        // StandardSql runs after literal evaluation, not on the parse tree. With no argument,
        // args[0] throws ArrayIndexOutOfBoundsException; text that fails to parse throws
        // StandardSqlException.
        Expression expression = new StandardSql.Builder()
                .validator(new ValidatorBase.Builder().build())
                .evaluator(new LiteralEvaluatorBase.Builder().build())
                .validator(new DatatypeValidatorBase.Builder().build())
                .addMetadata(metadata)
                .build()
                .getExpression(args[0]);
        System.out.println(expression.getClass().getSimpleName() + ": " + expression.getOriginalInput());
        System.out.println(new TranslatorElasticsearch.Builder().build().translate(expression));
    }
}
