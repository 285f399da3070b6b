/*
 * Walks a parsed SQL query tree depth first and only reads it: each visit overload checks its node
 * for null, then hands the node's children to visit in a fixed order, and always returns null
 * because the result type is Void. Leaf nodes such as names and literals end the descent.
 * Overloads that loop over a list of children (selections, expressions, when/then pairs, function
 * arguments, order-by items) copy QueryRegenerator.stopFlag into a local first. A nonzero value
 * there ends the loop after its first child. A subclass can override single overloads to act on
 * particular node kinds and still get this walk for every other kind.
 */
package com.esri.standardsql.query.visitors;

import com.esri.standardsql.query.ExpressionList;
import com.esri.standardsql.query.Name;
import com.esri.standardsql.query.OrderBy;
import com.esri.standardsql.query.OrderByList;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.Selection;
import com.esri.standardsql.query.SelectionList;
import com.esri.standardsql.query.Table;
import com.esri.standardsql.query.expression.And;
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
import com.esri.standardsql.query.expression.Not;
import com.esri.standardsql.query.expression.Or;
import com.esri.standardsql.query.expression.SimilarTo;
import com.esri.standardsql.query.expression.Unary;
import com.esri.standardsql.query.expression.WhenThen;
import com.esri.standardsql.query.expression.function.Abs;
import com.esri.standardsql.query.expression.function.Acos;
import com.esri.standardsql.query.expression.function.Asin;
import com.esri.standardsql.query.expression.function.Atan;
import com.esri.standardsql.query.expression.function.Avg;
import com.esri.standardsql.query.expression.function.Cast;
import com.esri.standardsql.query.expression.function.Ceiling;
import com.esri.standardsql.query.expression.function.CharLength;
import com.esri.standardsql.query.expression.function.Coalesce;
import com.esri.standardsql.query.expression.function.Concat;
import com.esri.standardsql.query.expression.function.Cos;
import com.esri.standardsql.query.expression.function.Cosh;
import com.esri.standardsql.query.expression.function.Count;
import com.esri.standardsql.query.expression.function.Extract;
import com.esri.standardsql.query.expression.function.Floor;
import com.esri.standardsql.query.expression.function.GenericFunction;
import com.esri.standardsql.query.expression.function.Log;
import com.esri.standardsql.query.expression.function.Log10;
import com.esri.standardsql.query.expression.function.Lower;
import com.esri.standardsql.query.expression.function.Max;
import com.esri.standardsql.query.expression.function.Min;
import com.esri.standardsql.query.expression.function.Mod;
import com.esri.standardsql.query.expression.function.NullIf;
import com.esri.standardsql.query.expression.function.Position;
import com.esri.standardsql.query.expression.function.Power;
import com.esri.standardsql.query.expression.function.Round;
import com.esri.standardsql.query.expression.function.Sign;
import com.esri.standardsql.query.expression.function.Sin;
import com.esri.standardsql.query.expression.function.Sinh;
import com.esri.standardsql.query.expression.function.StdDev;
import com.esri.standardsql.query.expression.function.StdDevPop;
import com.esri.standardsql.query.expression.function.StdDevSamp;
import com.esri.standardsql.query.expression.function.Substring;
import com.esri.standardsql.query.expression.function.Sum;
import com.esri.standardsql.query.expression.function.Tan;
import com.esri.standardsql.query.expression.function.Tanh;
import com.esri.standardsql.query.expression.function.Trim;
import com.esri.standardsql.query.expression.function.Truncate;
import com.esri.standardsql.query.expression.function.Upper;
import com.esri.standardsql.query.expression.function.Var;
import com.esri.standardsql.query.expression.function.VarPop;
import com.esri.standardsql.query.expression.function.VarSamp;
import com.esri.standardsql.query.expression.literal.LitBoolean;
import com.esri.standardsql.query.expression.literal.LitDate;
import com.esri.standardsql.query.expression.literal.LitInterval;
import com.esri.standardsql.query.expression.literal.LitNull;
import com.esri.standardsql.query.expression.literal.LitNumber;
import com.esri.standardsql.query.expression.literal.LitString;
import com.esri.standardsql.query.expression.literal.LitTime;
import com.esri.standardsql.query.expression.literal.LitTimestamp;

/**
 * Every override returns null, so callers get no result from a walk; any outcome has to come from
 * a subclass's own state or from the nodes it touches.
 */
public class QueryVisitorReadOnly extends QueryVisitor<Void>
{
    @Override
    public Void visit(SelectionList node)
    {
        // the stop flag is read once, before the loop starts
        int stopFlag = QueryRegenerator.stopFlag;
        // The flag is copied before this null check, so a null list still reads it but visits
        // nothing.
        if (node == null)
            return null;

        for (Selection selection : node.getSelections())
        {
            visit(selection);
            // Because the local copy never changes inside the loop, a nonzero flag at entry stops
            // the loop after the first selection whatever later visits do, and a zero flag at
            // entry lets every selection be visited even if the shared field changes meanwhile.
            if (stopFlag != 0)
                break;
        }
        return null;
    }

    @Override
    public Void visit(ExpressionList node)
    {
        // Same rule as for selections: a nonzero flag at entry limits the walk to the first
        // expression of the list.
        int stopFlag = QueryRegenerator.stopFlag;
        if (node == null)
            return null;

        for (Expression expression : node.getExpressions())
        {
            visit(expression);
            // Checked after the visit, so the first expression is always visited when the list has
            // one; an empty list visits nothing.
            if (stopFlag != 0)
                break;
        }
        return null;
    }

    @Override
    public Void visit(Name name)
    {
        return null;
    }

    @Override
    public Void visit(Selection node)
    {
        // The null guard at the top of each overload lets a parent pass optional children, such as
        // a missing alias or qualifier, straight to visit.
        if (node == null)
            return null;

        // The selected expression is visited before its alias, so a subclass sees value before
        // name.
        visit(node.getExpression());
        return visit(node.getAlias());
    }

    @Override
    public Void visit(Table node)
    {
        if (node == null)
            return null;

        // Catalog, schema and table name are visited in that order, outermost part first; absent
        // parts come back as null and are handled by the Name overload.
        visit(node.getCatalog());
        visit(node.getSchema());
        return visit(node.getTable());
    }

    @Override
    public Void visit(And node)
    {
        if (node == null)
            return null;

        // Left operand first, then right; the right visit's null result is what the method
        // returns.
        visit(node.getLeft());
        return visit(node.getRight());
    }

    @Override
    public Void visit(Between node)
    {
        if (node == null)
            return null;

        // For a tree of x BETWEEN 1 AND 10 the visits run x, then 1, then 10: the tested value
        // before both bounds.
        visit(node.getTestValue());
        visit(node.getLeft());
        return visit(node.getRight());
    }

    @Override
    public Void visit(Case node)
    {
        // The flag governs only the when/then loop below; the test value before it and the else
        // branch after it are always visited.
        int stopFlag = QueryRegenerator.stopFlag;
        if (node == null)
            return null;

        // A Case may carry a test value compared against each when; a searched form without one
        // passes null here and is skipped.
        visit(node.getTestValue());

        for (WhenThen whenThen : node.getWhenThens())
        {
            // Each pair goes to the WhenThen overload, which visits the condition before the
            // result.
            visit(whenThen);
            if (stopFlag != 0)
                break;
        }
        // Reached after the loop even when the flag cut it short, so the else branch is visited in
        // both cases.
        return visit(node.getElseExpression());
    }

    @Override
    public Void visit(CaseWhen node)
    {
        // Same as Case but with no test value: only the when/then pairs and the else branch are
        // walked.
        int stopFlag = QueryRegenerator.stopFlag;
        if (node == null)
            return null;

        for (WhenThen whenThen : node.getWhenThens())
        {
            visit(whenThen);
            if (stopFlag != 0)
                break;
        }
        // The else branch may be absent; the null guards let this call pass through harmlessly.
        return visit(node.getElseExpression());
    }

    @Override
    public Void visit(WhenThen node)
    {
        if (node == null)
            return null;

        // Condition first, then the value it yields.
        visit(node.getWhen());
        return visit(node.getThen());
    }

    @Override
    public Void visit(Column node)
    {
        if (node == null)
            return null;

        // The column name is visited before its qualifier.
        visit(node.getColumnName());
        return visit(node.getQualifier());
    }

    @Override
    public Void visit(Comparison node)
    {
        if (node == null)
            return null;

        visit(node.getLeft());
        return visit(node.getRight());
    }

    @Override
    public Void visit(ConcatOp node)
    {
        if (node == null)
            return null;

        visit(node.getLeft());
        return visit(node.getRight());
    }

    @Override
    public Void visit(Equals node)
    {
        if (node == null)
            return null;

        visit(node.getLeft());
        return visit(node.getRight());
    }

    @Override
    public Void visit(In node)
    {
        if (node == null)
            return null;

        visit(node.getTestValue());
        // The tested value is visited before the list it is compared against.
        return visit(node.getComparisonList());
    }

    @Override
    public Void visit(IsNull node)
    {
        if (node == null)
            return null;

        return visit(node.getExpression());
    }

    @Override
    public Void visit(Like node)
    {
        if (node == null)
            return null;

        visit(node.getTestValue());
        return visit(node.getCompareValue());
    }

    @Override
    public Void visit(com.esri.standardsql.query.expression.Math node)
    {
        if (node == null)
            return null;

        visit(node.getLeft());
        return visit(node.getRight());
    }

    @Override
    public Void visit(Not node)
    {
        if (node == null)
            return null;

        // Single-child nodes simply pass their one expression on.
        return visit(node.getExpression());
    }

    @Override
    public Void visit(Or node)
    {
        if (node == null)
            return null;

        visit(node.getLeft());
        return visit(node.getRight());
    }

    @Override
    public Void visit(SimilarTo node)
    {
        if (node == null)
            return null;

        visit(node.getTestValue());
        return visit(node.getCompareValue());
    }

    @Override
    public Void visit(Unary node)
    {
        if (node == null)
            return null;

        // Same single-child pass-through as Not and IsNull.
        return visit(node.getExpression());
    }

    @Override
    public Void visit(Abs node)
    {
        if (node == null)
            return null;

        // One-argument functions all follow this shape: null guard, then visit of the sole
        // argument.
        return visit(node.getArgument());
    }

    @Override
    public Void visit(Acos node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Asin node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Atan node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Avg node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Cast node)
    {
        if (node == null)
            return null;

        // Only the argument expression is walked.
        return visit(node.getArgument());
    }

    @Override
    public Void visit(Ceiling node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(CharLength node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Coalesce node)
    {
        // Coalesce takes a variable number of arguments, so it loops like the list overloads and
        // obeys the same stop flag.
        int stopFlag = QueryRegenerator.stopFlag;
        if (node == null)
            return null;

        for (Expression expression : node.getArguments())
        {
            visit(expression);
            // With a nonzero flag at entry only the first argument is visited; the method always
            // returns null without visiting anything after the loop.
            if (stopFlag != 0)
                break;
        }
        return null;
    }

    @Override
    public Void visit(Concat node)
    {
        if (node == null)
            return null;

        // Two-argument functions visit getArgument before getArgument2, matching their order in
        // the call.
        visit(node.getArgument());
        return visit(node.getArgument2());
    }

    @Override
    public Void visit(Cos node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Cosh node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Count node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Extract node)
    {
        if (node == null)
            return null;

        // Only the argument expression is walked.
        return visit(node.getArgument());
    }

    @Override
    public Void visit(Floor node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Log node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Log10 node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Lower node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Max node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Min node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Mod node)
    {
        if (node == null)
            return null;

        visit(node.getArgument());
        // The dividend is visited before the divisor.
        return visit(node.getDivisor());
    }

    @Override
    public Void visit(NullIf node)
    {
        if (node == null)
            return null;

        visit(node.getArgument());
        return visit(node.getArgument2());
    }

    @Override
    public Void visit(Position node)
    {
        if (node == null)
            return null;

        visit(node.getArgument());
        return visit(node.getArgument2());
    }

    @Override
    public Void visit(Power node)
    {
        if (node == null)
            return null;

        visit(node.getArgument());
        return visit(node.getArgument2());
    }

    @Override
    public Void visit(Round node)
    {
        if (node == null)
            return null;

        visit(node.getArgument());
        return visit(node.getArgument2());
    }

    @Override
    public Void visit(Sign node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Sin node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Sinh node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(StdDev node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(StdDevPop node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(StdDevSamp node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Substring node)
    {
        if (node == null)
            return null;

        // Three arguments in order: the string, then getArgument2, then getArgument3; any absent
        // one is skipped by the null guards.
        visit(node.getArgument());
        visit(node.getArgument2());
        return visit(node.getArgument3());
    }

    @Override
    public Void visit(Sum node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Tan node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Tanh node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Trim node)
    {
        if (node == null)
            return null;

        // Two children, visited in the same first-then-second order as the other two-argument
        // functions.
        visit(node.getArgument());
        return visit(node.getArgument2());
    }

    @Override
    public Void visit(Truncate node)
    {
        if (node == null)
            return null;

        visit(node.getArgument());
        return visit(node.getArgument2());
    }

    @Override
    public Void visit(Upper node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(Var node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(VarPop node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(VarSamp node)
    {
        if (node == null)
            return null;

        return visit(node.getArgument());
    }

    @Override
    public Void visit(LitBoolean node)
    {
        // Literals are leaves with no children, so the walk stops here for every literal kind.
        return null;
    }

    @Override
    public Void visit(LitDate node)
    {
        return null;
    }

    @Override
    public Void visit(LitInterval node)
    {
        return null;
    }

    @Override
    public Void visit(LitNull node)
    {
        return null;
    }

    @Override
    public Void visit(LitNumber node)
    {
        return null;
    }

    @Override
    public Void visit(LitString node)
    {
        return null;
    }

    @Override
    public Void visit(LitTime node)
    {
        return null;
    }

    @Override
    public Void visit(LitTimestamp node)
    {
        return null;
    }

    @Override
    public Void visit(GenericFunction node)
    {
        // Generic functions hold an argument list of any length and use the same stop-flag loop as
        // Coalesce.
        int stopFlag = QueryRegenerator.stopFlag;
        if (node == null)
            return null;

        for (Expression expression : node.getArguments())
        {
            visit(expression);
            if (stopFlag != 0)
                break;
        }
        return null;
    }

    @Override
    public Void visit(OrderBy node)
    {
        if (node == null)
            return null;

        // Only the sort expression is walked.
        return visit(node.getExpression());
    }

    @Override
    public Void visit(OrderByList node)
    {
        // Last of the list overloads: a nonzero flag at entry means only the first ORDER BY item
        // is visited.
        int stopFlag = QueryRegenerator.stopFlag;
        if (node == null)
            return null;

        for (OrderBy orderBy : node.getOrderBys())
        {
            // Each item goes through the OrderBy overload above, which visits its expression.
            visit(orderBy);
            if (stopFlag != 0)
                break;
        }
        return null;
    }
}
