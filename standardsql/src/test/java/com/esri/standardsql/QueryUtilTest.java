/*
 * Tests the QueryUtil helpers that rewrite or inspect query trees. Each test compares the result
 * with a tree parsed from the expected text, so every check depends on structural equality of
 * nodes.
 */
package com.esri.standardsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.esri.standardsql.query.Selection;
import com.esri.standardsql.query.SelectionList;
import com.esri.standardsql.query.Table;
import com.esri.standardsql.query.expression.And;
import com.esri.standardsql.query.expression.Equals;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.query.visitors.QueryVisitorReadOnly;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class QueryUtilTest {

    private final StandardSql sql = new StandardSql.Builder().build();

    @Test
    void replaceAllColumnNames() throws Exception {
        // Every occurrence of a is replaced, inside functions and operators alike. The original
        // expression must still equal its own text afterwards.
        Expression original = sql.getExpression("UPPER(a) = b || a");
        assertEquals(sql.getExpression("UPPER(LOWER(c)) = b || LOWER(c)"),
                QueryUtil.replaceAllColumnNames(original, Map.of("a", sql.getExpression("LOWER(c)"))));
        assertEquals(sql.getExpression("UPPER(a) = b || a"), original);
    }

    @Test
    void replaceSelectionColumnNames() throws Exception {
        // The flag chooses whose alias wins. With false, b keeps its own alias x, and only the
        // unaliased a takes q from its replacement. With true, both take the replacement's alias.
        // The literal 1 is never touched.
        SelectionList list = sql.getSelectionList("a, b AS x, 1");
        Map<String, Selection> replacements = Map.of("a", sql.getSelection("z AS q"), "b", sql.getSelection("y AS r"));
        assertEquals(sql.getSelectionList("z AS q, y AS x, 1"), QueryUtil.replaceSelectionColumnNames(list, replacements, false));
        assertEquals(sql.getSelectionList("z AS q, y AS r, 1"), QueryUtil.replaceSelectionColumnNames(list, replacements, true));
    }

    @Test
    void removeAliases() throws Exception {
        assertEquals(sql.getSelectionList("a, b"), QueryUtil.removeAliases(sql.getSelectionList("a AS x, b")));
    }

    @Test
    void addColumnQualifier() throws Exception {
        // With false, only the unqualified a gets t. With true, the existing qualifier s on b is
        // overwritten as well.
        Expression expression = sql.getExpression("UPPER(a) = s.b");
        Table table = sql.getTable("t");
        assertEquals(sql.getExpression("UPPER(t.a) = s.b"), QueryUtil.addColumnQualifier(expression, table, false));
        assertEquals(sql.getExpression("UPPER(t.a) = t.b"), QueryUtil.addColumnQualifier(expression, table, true));
    }

    @Test
    void and() throws Exception {
        Expression x = sql.getExpression("x = 1");
        Expression y = sql.getExpression("y = 2");
        // When one side is null the other operand itself is returned, not a copy, and two nulls
        // give null.
        assertSame(x, QueryUtil.and(x, null));
        assertSame(y, QueryUtil.and(null, y));
        assertNull(QueryUtil.and(null, null));
        assertEquals(new And(x, y), QueryUtil.and(x, y));
    }

    @Test
    void getAllColumnNames() throws Exception {
        // Names are gathered from every branch of the CASE, and the qualifier is dropped, so t.d
        // counts as d.
        assertEquals(Set.of("a", "b", "c", "d"),
                QueryUtil.getAllColumnNames(sql.getExpression("CASE WHEN a > 1 THEN UPPER(b) ELSE c END = t.d")));

        // Calls getAllColumnNames from inside another visitor's visit. The result shows that the
        // nested walk still sees both columns and that Equals is entered exactly once.
        List<Set<String>> namesSeenWhileVisiting = new ArrayList<>();
        new QueryVisitorReadOnly() {
            @Override
            public Void visit(Equals node) {
                namesSeenWhileVisiting.add(QueryUtil.getAllColumnNames(node));
                return null;
            }
        }.visit(sql.getExpression("a = b"));
        assertEquals(List.of(Set.of("a", "b")), namesSeenWhileVisiting);
    }
}
