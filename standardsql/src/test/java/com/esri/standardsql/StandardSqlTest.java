/*
 * Tests the StandardSql front end through each of its entry points: expressions, expression lists,
 * order-bys, statements, selections, tables and columns. It checks that each text form yields the
 * expected node class and fields, and that nodes keep their source text and compare by structure.
 * It also checks that syntax and literal errors carry the right codes and offending text. Builder
 * options are covered as well: metadata gives columns their datatypes, and the datetime parse
 * style decides whether date-like strings become temporal literals.
 */
package com.esri.standardsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.standardsql.query.ExpressionList;
import com.esri.standardsql.query.OrderBy;
import com.esri.standardsql.query.OrderByList;
import com.esri.standardsql.query.Selection;
import com.esri.standardsql.query.Statement;
import com.esri.standardsql.query.Table;
import com.esri.standardsql.query.expression.Between;
import com.esri.standardsql.query.expression.Case;
import com.esri.standardsql.query.expression.CaseWhen;
import com.esri.standardsql.query.expression.Column;
import com.esri.standardsql.query.expression.Comparison;
import com.esri.standardsql.query.expression.ConcatOp;
import com.esri.standardsql.query.expression.Equals;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.query.expression.In;
import com.esri.standardsql.query.expression.IsNull;
import com.esri.standardsql.query.expression.Like;
import com.esri.standardsql.query.expression.Math;
import com.esri.standardsql.query.expression.Not;
import com.esri.standardsql.query.expression.SimilarTo;
import com.esri.standardsql.query.expression.Unary;
import com.esri.standardsql.query.expression.function.Abs;
import com.esri.standardsql.query.expression.function.Cast;
import com.esri.standardsql.query.expression.function.Coalesce;
import com.esri.standardsql.query.expression.function.Count;
import com.esri.standardsql.query.expression.function.Extract;
import com.esri.standardsql.query.expression.function.GenericFunction;
import com.esri.standardsql.query.expression.function.Mod;
import com.esri.standardsql.query.expression.function.Position;
import com.esri.standardsql.query.expression.function.Round;
import com.esri.standardsql.query.expression.function.StdDevPop;
import com.esri.standardsql.query.expression.function.Substring;
import com.esri.standardsql.query.expression.function.Trim;
import com.esri.standardsql.query.expression.function.Upper;
import com.esri.standardsql.query.expression.function.VarSamp;
import com.esri.standardsql.query.expression.literal.LitDate;
import com.esri.standardsql.query.expression.literal.LitInterval;
import com.esri.standardsql.query.expression.literal.LitNumber;
import com.esri.standardsql.query.expression.literal.LitString;
import com.esri.standardsql.query.expression.literal.LitTime;
import com.esri.standardsql.query.expression.literal.LitTimestamp;

import java.math.BigDecimal;
import java.sql.Types;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StandardSqlTest {

    /**
     * Default builder, with no metadata and no evaluator. Its date strings stay strings, as the
     * last test shows.
     */
    private final StandardSql sql = new StandardSql.Builder().build();

    private Expression parse(String text) throws StandardSqlException {
        return sql.getExpression(text);
    }

    @Test
    void everyExpressionFormGivesItsNode() throws Exception {
        // The default parser does not refuse ABS(1, 2). A known function with the wrong number of
        // arguments becomes a GenericFunction, as does an unknown name. CASE followed by an
        // operand gives Case, and CASE WHEN gives CaseWhen. CURRENT_DATE, CURRENT_TIME and
        // CURRENT_TIMESTAMP all become literals.
        Map<String, Class<?>> forms = Map.ofEntries(
                Map.entry("name LIKE 'A%' ESCAPE '!'", Like.class),
                Map.entry("name SIMILAR TO 'a'", SimilarTo.class),
                Map.entry("x NOT IN (1, 2)", In.class),
                Map.entry("x NOT BETWEEN 1 AND 10", Between.class),
                Map.entry("x IS NOT NULL", IsNull.class),
                Map.entry("CASE x WHEN 1 THEN 'a' ELSE 'b' END", Case.class),
                Map.entry("CASE x WHEN 1 THEN 'a' END", Case.class),
                Map.entry("CASE WHEN x > 1 THEN 'a' ELSE 'b' END", CaseWhen.class),
                Map.entry("CASE WHEN x > 1 THEN 'a' END", CaseWhen.class),
                Map.entry("UPPER(s)", Upper.class),
                Map.entry("ABS(x)", Abs.class),
                Map.entry("MOD(x, 2)", Mod.class),
                Map.entry("ROUND(x, 2)", Round.class),
                Map.entry("COALESCE(x, y, 0)", Coalesce.class),
                Map.entry("COUNT(*)", Count.class),
                Map.entry("STDDEV_POP(x)", StdDevPop.class),
                Map.entry("VAR_SAMP(x)", VarSamp.class),
                Map.entry("ABS(1, 2)", GenericFunction.class),
                Map.entry("unknown_fn(1)", GenericFunction.class),
                Map.entry("CAST(x AS VARCHAR(10))", Cast.class),
                Map.entry("EXTRACT(YEAR FROM d)", Extract.class),
                Map.entry("SUBSTRING(s FROM 1 FOR 2)", Substring.class),
                Map.entry("TRIM(BOTH ' ' FROM s)", Trim.class),
                Map.entry("POSITION('a' IN s)", Position.class),
                Map.entry("a || b", ConcatOp.class),
                Map.entry("DATE '2020-01-02'", LitDate.class),
                Map.entry("TIME '10:00:00'", LitTime.class),
                Map.entry("TIMESTAMP '2020-01-02 10:00:00.5'", LitTimestamp.class),
                Map.entry("CURRENT_DATE", LitDate.class),
                Map.entry("CURRENT_TIME", LitTime.class),
                Map.entry("CURRENT_TIMESTAMP", LitTimestamp.class));
        for (Map.Entry<String, Class<?>> form : forms.entrySet()) {
            assertInstanceOf(form.getValue(), parse(form.getKey()), form.getKey());
        }

        // The operator is kept as its text, and a numeric literal holds a BigDecimal.
        Comparison comparison = (Comparison) parse("pop > 5");
        assertEquals(">", comparison.getOp());
        assertInstanceOf(Column.class, comparison.getLeft());
        assertEquals(new LitNumber(new BigDecimal(5)), comparison.getRight());

        // NOT binds looser than =, so it wraps the whole comparison.
        assertInstanceOf(Equals.class, ((Not) parse("NOT x = 1")).getExpression());
        assertEquals(Types.VARCHAR, parse("CAST(x AS VARCHAR(10))").getDatatype());
        // Keywords are matched ignoring case.
        assertEquals(Extract.Unit.YEAR, ((Extract) parse("extract(year from d)")).getUnit());
        assertEquals(Trim.Unit.BOTH, ((Trim) parse("TRIM(BOTH ' ' FROM s)")).getUnit());
        assertEquals(new LitString("a"), ((Position) parse("POSITION('a' IN s)")).getArgument());
        // The GenericFunction keeps every argument, here all three.
        assertEquals(3, ((GenericFunction) parse("ABS(1, 2, 3)")).getArguments().size());
        // A minus before a column gives a Unary, while a minus before a number folds into a
        // negative literal.
        assertEquals(parse("x"), ((Unary) parse("-x")).getExpression());
        assertEquals(new LitNumber(new BigDecimal(-5)), parse("-5"));
        // The multiplication is the root, and the parentheses keep the addition as its right
        // operand.
        Math product = (Math) parse("2 * (3 + x)");
        assertEquals("*", product.getOp());
        assertEquals("+", ((Math) product.getRight()).getOp());
        // '1 12' DAY TO HOUR is 1 × 86400 s + 12 × 3600 s = 129600 s, which is 36 hours. In the
        // next line, '1:30' HOUR TO MINUTE is 3600 s + 1800 s = 5400 s, and the minus makes it −90
        // minutes.
        assertEquals(Duration.ofHours(36), ((LitInterval) parse("INTERVAL '1 12' DAY TO HOUR")).getValue());
        assertEquals(Duration.ofMinutes(-90), ((LitInterval) parse("INTERVAL - '1:30' HOUR TO MINUTE")).getValue());
        // The N prefix is dropped, and only the text between the quotes is kept.
        assertEquals("text", ((LitString) parse("N'text'")).getValue());

        // A quoted name is stored without its double quotes, and its quoted flag is set.
        Column quoted = (Column) parse("\"My Col\"");
        assertEquals("My Col", quoted.getColumnName().getText());
        assertTrue(quoted.getColumnName().isQuoted());
        // A single qualifier is the table. With two, the first is the schema and the second the
        // table.
        assertEquals("t", ((Column) parse("t.col")).getQualifier().getTable().getText());
        Table qualifier = ((Column) parse("s.t.col")).getQualifier();
        assertEquals("s", qualifier.getSchema().getText());
        assertEquals("t", qualifier.getTable().getText());
    }

    @Test
    void listsAndOrderBys() throws Exception {
        assertEquals(List.of(parse("a"), parse("b + 1")), sql.getExpressionList("a, b + 1").getExpressions());
        OrderBy orderBy = sql.getOrderBy("a DESC");
        assertEquals(parse("a"), orderBy.getExpression());
        assertEquals("DESC", orderBy.getOrder());
        // The order is null when the item gives none, which tells a missing order apart from an
        // explicit ASC.
        assertNull(sql.getOrderByList("a, b ASC").getOrderBys().get(0).getOrder());

        // add and addAll parse their text and append in order, so the lists built piece by piece
        // equal the lists parsed whole.
        ExpressionList expressions = new ExpressionList();
        expressions.add("x > 1");
        expressions.addAll("y, 2");
        assertEquals(sql.getExpressionList("x > 1, y, 2"), expressions);
        OrderByList orderBys = new OrderByList();
        orderBys.add("a DESC");
        orderBys.addAll("b, c ASC");
        assertEquals(sql.getOrderByList("a DESC, b, c ASC"), orderBys);
    }

    @Test
    void statementsSelectionsTablesAndColumns() throws Exception {
        // Every clause is read back separately. The ORDER BY result is expected to equal the
        // expression list parsed from "a".
        Statement statement = sql.getStatement(
                "SELECT a, b AS c FROM s.t WHERE x = 1 GROUP BY a HAVING COUNT(*) > 1 ORDER BY a");
        assertEquals(2, statement.getSelect().getSelections().size());
        assertEquals("c", statement.getSelect().getSelections().get(1).getAlias().getText());
        assertEquals(sql.getTable("s.t"), statement.getFrom());
        assertEquals(parse("x = 1"), statement.getWhere());
        assertEquals(sql.getExpressionList("a"), statement.getGroupBy());
        assertEquals(parse("COUNT(*) > 1"), statement.getHaving());
        assertEquals(sql.getExpressionList("a"), statement.getOrderBy());

        // An alias may follow its expression without AS.
        assertEquals(2, sql.getSelectionList("a, b c").getSelections().size());
        // A * selection reports itself as an asterisk and has no expression.
        Selection all = sql.getSelection("*");
        assertTrue(all.isAsterisk());
        assertNull(all.getExpression());
        // With three parts, the first is the catalog.
        assertEquals("cat", sql.getTable("cat.s.t").getCatalog().getText());
        assertEquals(parse("t.col"), sql.getColumn("t.col"));
    }

    @Test
    void nodesKeepTheirSourceTextAndEqualParsesAreEqual() throws Exception {
        // Source text is kept exactly, with its repeated spaces and the parentheses around a
        // subexpression.
        Comparison comparison = (Comparison) parse("pop  >  (5 + x)");
        assertEquals("pop  >  (5 + x)", comparison.getOriginalInput());
        assertEquals("pop", comparison.getLeft().getOriginalInput());
        assertEquals("(5 + x)", comparison.getRight().getOriginalInput());
        assertEquals("\"My Col\"", ((Equals) parse("\"My Col\" = 1")).getLeft().getOriginalInput());
        assertEquals("b", sql.getSelection("a AS b").getAlias().getOriginalInput());

        // Two parses of the same text are equal and have equal hash codes. Statements that differ
        // only in ORDER BY are not equal.
        String text = "CASE WHEN UPPER(\"a\") LIKE 'x%' THEN 1 ELSE -2.5 END";
        assertEquals(parse(text), parse(text));
        assertEquals(parse(text).hashCode(), parse(text).hashCode());
        assertEquals(sql.getStatement("SELECT * FROM t"), sql.getStatement("SELECT * FROM t"));
        assertNotEquals(sql.getStatement("SELECT a FROM t ORDER BY a"), sql.getStatement("SELECT a FROM t ORDER BY b"));
    }

    @Test
    void syntaxErrorsNameTheOffendingToken() {
        // Each input maps to text its message must contain. An input that ends too early is
        // reported at <EOF>, an unclosed string at its own text, and a stray closing parenthesis
        // at ')'.
        Map<String, String> errors = Map.of("pop >", "<EOF>", "'open", "'open", "pop > 5 )", "')'");
        for (Map.Entry<String, String> error : errors.entrySet()) {
            StandardSqlException e = assertThrows(StandardSqlException.class, () -> parse(error.getKey()));
            assertEquals(StandardSqlErrorCodes.SYNTAX_ERROR_DETAILED, e.getErrorCode());
            assertTrue(e.getMessage().contains(error.getValue()), e.getMessage());
        }
        // Month 13 and day 45 fail the date parse. This is reported as INVALID_DATA_TYPE, not as a
        // syntax error, and the bad text is kept in the message.
        StandardSqlException e = assertThrows(StandardSqlException.class, () -> parse("DATE '2020-13-45'"));
        assertEquals(StandardSqlErrorCodes.INVALID_DATA_TYPE, e.getErrorCode());
        assertTrue(e.getMessage().contains("2020-13-45"));
        // DAY TO HOUR needs two fields, DAY and HOUR, but '1' supplies one, so the field count
        // check fails.
        e = assertThrows(StandardSqlException.class, () -> parse("INTERVAL '1' DAY TO HOUR"));
        assertEquals(StandardSqlErrorCodes.INVALID_DATA_TYPE, e.getErrorCode());
    }

    @Test
    void metadataTypesColumns() throws Exception {
        // Lookup is case-sensitive by default: "pop" does not match the field "Pop", so its
        // datatype stays null.
        Metadata metadata = new Metadata.MetadataBuilder().addField("Pop", Types.INTEGER).build();
        StandardSql typed = new StandardSql.Builder().addMetadata(metadata).build();
        assertEquals(Types.INTEGER, typed.getExpression("Pop").getDatatype());
        assertNull(typed.getExpression("pop").getDatatype());

        // The case-insensitive flag applies only to unquoted names. The quoted "pop" still needs
        // exact case and gets no type.
        Metadata insensitive = new Metadata.MetadataBuilder().addField("Pop", Types.INTEGER)
                .caseInsensitiveWhenUnquoted(true).build();
        StandardSql caseInsensitive = new StandardSql.Builder().addMetadata(insensitive).build();
        assertEquals(Types.INTEGER, caseInsensitive.getExpression("pop").getDatatype());
        assertNull(caseInsensitive.getExpression("\"pop\"").getDatatype());

        // Once the metadata names table t, only columns qualified with t are typed. Unqualified
        // columns and columns of other tables get null.
        Metadata table = new Metadata.MetadataBuilder().addField("Pop", Types.INTEGER).table("t").build();
        StandardSql tabled = new StandardSql.Builder().addMetadata(table).build();
        assertEquals(Types.INTEGER, tabled.getExpression("t.Pop").getDatatype());
        assertNull(tabled.getExpression("Pop").getDatatype());
        assertNull(tabled.getExpression("u.Pop").getDatatype());
    }

    @Test
    void lenientParsingTurnsDateStringsIntoDates() throws Exception {
        // In lenient style, a string compared with a column becomes a date if it reads as
        // uuuu-MM-dd or M/d/uuuu. A date and time joined by T becomes a timestamp, and anything
        // else stays a string.
        StandardSql lenient = new StandardSql.Builder().datetimeParseStyle(DatetimeParseStyle.LENIENT).build();
        LocalDate expected = LocalDate.of(2020, 1, 2);
        assertEquals(expected, ((LitDate) ((Equals) lenient.getExpression("d = '2020-01-02'")).getRight()).getValue());
        assertEquals(expected, ((LitDate) ((Equals) lenient.getExpression("d = '1/2/2020'")).getRight()).getValue());
        assertInstanceOf(LitTimestamp.class, ((Equals) lenient.getExpression("d = '2020-01-02T10:00:00'")).getRight());
        assertInstanceOf(LitString.class, ((Equals) lenient.getExpression("d = 'abc'")).getRight());

        // In strict style, and by default, the same date string stays a plain string.
        StandardSql strict = new StandardSql.Builder().datetimeParseStyle(DatetimeParseStyle.STRICT).build();
        assertInstanceOf(LitString.class, ((Equals) strict.getExpression("d = '2020-01-02'")).getRight());
        assertInstanceOf(LitString.class, ((Equals) parse("d = '2020-01-02'")).getRight());
    }
}
