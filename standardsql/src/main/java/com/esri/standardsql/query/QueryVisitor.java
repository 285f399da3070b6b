/*
 * Dispatches query nodes by double dispatch. A caller hands any QueryNode to the final
 * visit(QueryNode), which calls the node's accept, and accept in turn picks one of the abstract
 * typed visit overloads by the node's concrete type. Subclasses implement every overload and
 * choose the result type T. Each visitor instance keeps a per-thread set of the nodes currently
 * being dispatched, so a node reached again inside its own visit yields null instead of recursing.
 */
package com.esri.standardsql.query;

import com.esri.standardsql.query.expression.And;
import com.esri.standardsql.query.expression.Between;
import com.esri.standardsql.query.expression.Case;
import com.esri.standardsql.query.expression.CaseWhen;
import com.esri.standardsql.query.expression.Column;
import com.esri.standardsql.query.expression.Comparison;
import com.esri.standardsql.query.expression.ConcatOp;
import com.esri.standardsql.query.expression.Equals;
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

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * A Query element visitor.
 *
 * @param <T> the return value of each visit() call
 */
public abstract class QueryVisitor<T>
{
    public static boolean flag;

    public static int hashCountFlag;

    /**
     * The nodes whose dispatch by this visitor is running on the current thread; guards against
     * re-entrant visits.
     */
    private final ThreadLocal<Set<QueryNode>> recursing =
            ThreadLocal.withInitial(() -> Collections.newSetFromMap(new IdentityHashMap<>()));

    /**
     * Visit and dispatch one query element to the corresponding overloaded
     * visit() method.
     *
     * @param qe the query element to dispatch
     * @return the result of visit(qe), or null if qe is null or already being visited by this
     *         visitor on this thread
     */
    public final T visit(QueryNode qe)
    {
        // A node reached again while this visitor's visit of it is still running on this thread
        // yields null instead of recursing forever. Other visitors and threads visit it as usual.
        if (qe == null || recursing.get().contains(qe))
        {
            // Membership is by identity, since the set is backed by an IdentityHashMap, so the
            // abstract equals and hashCode of QueryNode play no part here. Two distinct nodes that
            // compare equal are each visited, while the very same instance reached again inside
            // its own visit gets null. Example: an And node whose visit leads back through
            // visit(QueryNode) to that same And receives null for the inner call.
            return null;
        }
        // Only calls made through this method set the guard; a direct call to a typed overload
        // skips it.
        recursing.get().add(qe);
        // The add comes before the try so that the finally block only ever removes an entry this
        // call put there. A node that was already present returned above and is never removed by
        // the nested call.
        try
        {
            // The node stays in the set for the whole of its accept, including nested dispatches.
            // While a parent is being visited, any path through visit(QueryNode) that returns to
            // it gets null, while its children and siblings are visited normally.
            return qe.accept(this);
        }
        finally
        {
            // Cleared in finally so an exception thrown during accept does not leave the node
            // stuck returning null.
            recursing.get().remove(qe);
        }
    }

    /**
     * Each node's accept calls helper.visit(this) with its concrete type, which selects one of
     * these overloads.
     */
    public abstract T visit(And e);


    /**
     * Every overload is abstract with no default body, so a concrete visitor must implement all of
     * them, even for node kinds it does not expect to meet.
     */
    public abstract T visit(Between b);

    public abstract T visit(Case c);

    public abstract T visit(CaseWhen c);

    public abstract T visit(WhenThen c);

    public abstract T visit(Column c);

    public abstract T visit(Comparison c);

    public abstract T visit(ConcatOp c);

    public abstract T visit(Equals e);

    public abstract T visit(In i);

    public abstract T visit(IsNull i);

    public abstract T visit(Like l);

    /**
     * Written fully qualified because, without an import, the simple name Math resolves to
     * java.lang.Math, which is implicitly imported.
     */
    public abstract T visit(com.esri.standardsql.query.expression.Math m);

    public abstract T visit(Not n);

    public abstract T visit(Or o);

    public abstract T visit(SimilarTo s);

    public abstract T visit(Unary u);

    /**
     * Java chooses among these overloads at compile time from the static type of the argument. So
     * a node's accept reaches the matching literal overload only when it passes this from its
     * concrete class. Passed as a plain QueryNode, it would land on the final visit(QueryNode)
     * again.
     */
    public abstract T visit(LitBoolean l);

    public abstract T visit(LitDate l);

    public abstract T visit(LitInterval l);

    public abstract T visit(LitNull l);

    public abstract T visit(LitNumber l);

    public abstract T visit(LitString l);

    public abstract T visit(LitTime l);

    public abstract T visit(LitTimestamp l);



    public abstract T visit(GenericFunction g);

    public abstract T visit(Abs a);

    public abstract T visit(Acos a);

    public abstract T visit(Asin a);

    public abstract T visit(Atan a);

    public abstract T visit(Avg a);

    public abstract T visit(Cast c);

    public abstract T visit(Ceiling c);

    public abstract T visit(CharLength c);

    public abstract T visit(Coalesce c);

    public abstract T visit(Concat c);

    public abstract T visit(Cos c);

    public abstract T visit(Cosh c);

    public abstract T visit(Count c);

    public abstract T visit(Extract e);

    public abstract T visit(Floor f);

    public abstract T visit(Log l);

    public abstract T visit(Log10 l);

    public abstract T visit(Lower l);

    public abstract T visit(Max m);

    public abstract T visit(Min m);

    public abstract T visit(Mod m);

    public abstract T visit(NullIf n);

    public abstract T visit(Position p);

    public abstract T visit(Power p);

    public abstract T visit(Round r);

    public abstract T visit(Sign s);

    public abstract T visit(Sin s);

    public abstract T visit(Sinh s);

    public abstract T visit(StdDev s);

    public abstract T visit(StdDevPop s);

    public abstract T visit(StdDevSamp s);

    public abstract T visit(Substring s);

    public abstract T visit(Sum s);

    public abstract T visit(Tan t);

    public abstract T visit(Tanh t);

    public abstract T visit(Trim t);

    public abstract T visit(Truncate t);

    public abstract T visit(Upper u);

    public abstract T visit(Var v);

    public abstract T visit(VarPop v);

    public abstract T visit(VarSamp v);

    /**
     * ExpressionList, Selection, SelectionList, Table, OrderBy, OrderByList and Name live in this
     * same package, so they need no import. Like the expression and function nodes above, each is
     * reached through its own accept.
     */
    public abstract T visit(ExpressionList e);

    public abstract T visit(Selection s);

    public abstract T visit(SelectionList s);

    public abstract T visit(Table t);

    public abstract T visit(OrderBy c);

    public abstract T visit(OrderByList o);

    public abstract T visit(Name n);


}
