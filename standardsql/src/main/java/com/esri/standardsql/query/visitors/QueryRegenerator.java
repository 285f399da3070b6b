package com.esri.standardsql.query.visitors;

import com.esri.standardsql.query.ExpressionList;
import com.esri.standardsql.query.Name;
import com.esri.standardsql.query.OrderBy;
import com.esri.standardsql.query.OrderByList;
import com.esri.standardsql.query.QueryNode;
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

import java.util.List;
import java.util.stream.Collectors;

/**
 * Rebuilds a query tree: each visit returns a new node of the same class, built from its visited
 * children and carrying the old node's original input. Literals are returned as they are. Sub-classes
 * override single visits to replace or fold nodes; the tree that was visited stays untouched.
 */
public class QueryRegenerator extends QueryVisitor<QueryNode>
{
    public static int stopFlag;

    @Override
    public QueryNode visit(Name node)
    {
        return keep(new Name(node), node);
    }

    @Override
    public QueryNode visit(Table node)
    {
        return keep(new Table((Name) visit((QueryNode) node.getCatalog()), (Name) visit((QueryNode) node.getSchema()), (Name) visit((QueryNode) node.getTable())), node);
    }

    @Override
    public QueryNode visit(Selection node)
    {
        return keep(new Selection(expression(node.getExpression()), node.isAsterisk(), (Name) visit((QueryNode) node.getAlias())), node);
    }

    @Override
    public QueryNode visit(SelectionList node)
    {
        return keep(new SelectionList(list(node.getSelections())), node);
    }

    @Override
    public QueryNode visit(ExpressionList node)
    {
        return keep(new ExpressionList(list(node.getExpressions())), node);
    }

    @Override
    public QueryNode visit(OrderBy node)
    {
        return keep(new OrderBy(expression(node.getExpression()), node.getOrder()), node);
    }

    @Override
    public QueryNode visit(OrderByList node)
    {
        return keep(new OrderByList(list(node.getOrderBys())), node);
    }

    @Override
    public QueryNode visit(Column node)
    {
        return keep(new Column((Name) visit((QueryNode) node.getColumnName()), (Table) visit((QueryNode) node.getQualifier()), node.getDatatype()), node);
    }

    @Override
    public QueryNode visit(And node)
    {
        return keep(new And(expression(node.getLeft()), expression(node.getRight())), node);
    }

    @Override
    public QueryNode visit(Or node)
    {
        return keep(new Or(expression(node.getLeft()), expression(node.getRight())), node);
    }

    @Override
    public QueryNode visit(ConcatOp node)
    {
        return keep(new ConcatOp(expression(node.getLeft()), expression(node.getRight())), node);
    }

    @Override
    public QueryNode visit(Comparison node)
    {
        return keep(new Comparison(expression(node.getLeft()), node.getOp(), expression(node.getRight())), node);
    }

    @Override
    public QueryNode visit(com.esri.standardsql.query.expression.Math node)
    {
        return keep(new com.esri.standardsql.query.expression.Math(expression(node.getLeft()), node.getOp(), expression(node.getRight())), node);
    }

    @Override
    public QueryNode visit(Equals node)
    {
        return keep(new Equals(expression(node.getLeft()), !node.isNot(), expression(node.getRight())), node);
    }

    @Override
    public QueryNode visit(Between node)
    {
        return keep(new Between(node.isNot(), expression(node.getTestValue()), expression(node.getLeft()), expression(node.getRight())), node);
    }

    @Override
    public QueryNode visit(In node)
    {
        return keep(new In(node.isNot(), expression(node.getTestValue()), (ExpressionList) visit((QueryNode) node.getComparisonList())), node);
    }

    @Override
    public QueryNode visit(IsNull node)
    {
        return keep(new IsNull(node.isNot(), expression(node.getExpression())), node);
    }

    @Override
    public QueryNode visit(Like node)
    {
        return keep(new Like(node.isNot(), expression(node.getTestValue()), expression(node.getCompareValue()), node.getEscape()), node);
    }

    @Override
    public QueryNode visit(SimilarTo node)
    {
        return keep(new SimilarTo(node.isNot(), expression(node.getTestValue()), expression(node.getCompareValue()), node.getEscape()), node);
    }

    @Override
    public QueryNode visit(Not node)
    {
        return keep(new Not(expression(node.getExpression())), node);
    }

    @Override
    public QueryNode visit(Unary node)
    {
        return keep(new Unary(node.getOp(), expression(node.getExpression())), node);
    }

    @Override
    public QueryNode visit(Case node)
    {
        return keep(new Case(expression(node.getTestValue()), list(node.getWhenThens()), expression(node.getElseExpression())), node);
    }

    @Override
    public QueryNode visit(CaseWhen node)
    {
        return keep(new CaseWhen(list(node.getWhenThens()), expression(node.getElseExpression())), node);
    }

    @Override
    public QueryNode visit(WhenThen node)
    {
        return keep(new WhenThen(expression(node.getWhen()), expression(node.getThen())), node);
    }

    @Override
    public QueryNode visit(Abs node)
    {
        return keep(new Abs(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Acos node)
    {
        return keep(new Acos(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Asin node)
    {
        return keep(new Asin(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Atan node)
    {
        return keep(new Atan(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Avg node)
    {
        return keep(new Avg(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Ceiling node)
    {
        return keep(new Ceiling(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(CharLength node)
    {
        return keep(new CharLength(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Cos node)
    {
        return keep(new Cos(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Cosh node)
    {
        return keep(new Cosh(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Floor node)
    {
        return keep(new Floor(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Log node)
    {
        return keep(new Log(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Log10 node)
    {
        return keep(new Log10(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Lower node)
    {
        return keep(new Lower(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Max node)
    {
        return keep(new Max(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Min node)
    {
        return keep(new Min(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Sign node)
    {
        return keep(new Sign(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Sin node)
    {
        return keep(new Sin(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Sinh node)
    {
        return keep(new Sinh(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(StdDev node)
    {
        return keep(new StdDev(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(StdDevPop node)
    {
        return keep(new StdDevPop(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(StdDevSamp node)
    {
        return keep(new StdDevSamp(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Sum node)
    {
        return keep(new Sum(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Tan node)
    {
        return keep(new Tan(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Tanh node)
    {
        return keep(new Tanh(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Upper node)
    {
        return keep(new Upper(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Var node)
    {
        return keep(new Var(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(VarPop node)
    {
        return keep(new VarPop(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(VarSamp node)
    {
        return keep(new VarSamp(expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Concat node)
    {
        return keep(new Concat(expression(node.getArgument()), expression(node.getArgument2())), node);
    }

    @Override
    public QueryNode visit(NullIf node)
    {
        return keep(new NullIf(expression(node.getArgument()), expression(node.getArgument2())), node);
    }

    @Override
    public QueryNode visit(Position node)
    {
        return keep(new Position(expression(node.getArgument()), expression(node.getArgument2())), node);
    }

    @Override
    public QueryNode visit(Power node)
    {
        return keep(new Power(expression(node.getArgument()), expression(node.getArgument2())), node);
    }

    @Override
    public QueryNode visit(Round node)
    {
        return keep(new Round(expression(node.getArgument()), expression(node.getArgument2())), node);
    }

    @Override
    public QueryNode visit(Truncate node)
    {
        return keep(new Truncate(expression(node.getArgument()), expression(node.getArgument2())), node);
    }

    @Override
    public QueryNode visit(Mod node)
    {
        return keep(new Mod(expression(node.getArgument()), expression(node.getDivisor())), node);
    }

    @Override
    public QueryNode visit(Substring node)
    {
        return keep(new Substring(expression(node.getArgument()), expression(node.getArgument2()), expression(node.getArgument3())), node);
    }

    @Override
    public QueryNode visit(Trim node)
    {
        return keep(new Trim(node.getUnit(), expression(node.getArgument()), expression(node.getArgument2())), node);
    }

    @Override
    public QueryNode visit(Extract node)
    {
        return keep(new Extract(node.getUnit(), expression(node.getArgument())), node);
    }

    @Override
    public QueryNode visit(Cast node)
    {
        return keep(new Cast(expression(node.getArgument()), node.getDataType()), node);
    }

    @Override
    public QueryNode visit(Count node)
    {
        return keep(new Count(expression(node.getArgument()), node.isAsterisk()), node);
    }

    @Override
    public QueryNode visit(Coalesce node)
    {
        return keep(new Coalesce(list(node.getArguments())), node);
    }

    @Override
    public QueryNode visit(GenericFunction node)
    {
        return keep(new GenericFunction(node.getName(), list(node.getArguments()), node.isAggregate()), node);
    }

    @Override
    public QueryNode visit(LitBoolean node)
    {
        return node;
    }

    @Override
    public QueryNode visit(LitDate node)
    {
        return node;
    }

    @Override
    public QueryNode visit(LitInterval node)
    {
        return node;
    }

    @Override
    public QueryNode visit(LitNull node)
    {
        return node;
    }

    @Override
    public QueryNode visit(LitNumber node)
    {
        return node;
    }

    @Override
    public QueryNode visit(LitString node)
    {
        return node;
    }

    @Override
    public QueryNode visit(LitTime node)
    {
        return node;
    }

    @Override
    public QueryNode visit(LitTimestamp node)
    {
        return node;
    }

    /**
     * Visits an expression; null stays null.
     */
    protected Expression expression(Expression node)
    {
        return (Expression) visit(node);
    }

    /**
     * Visits each node of a list, in order, into a new list.
     */
    @SuppressWarnings("unchecked")
    protected <N extends QueryNode> List<N> list(List<N> nodes)
    {
        return nodes.stream().map(node -> (N) visit(node)).collect(Collectors.toList());
    }

    /**
     * Gives the new node the original input of the node it was built from.
     */
    protected QueryNode keep(QueryNode newNode, QueryNode oldNode)
    {
        return newNode.mergeOriginalInput(oldNode);
    }
}
