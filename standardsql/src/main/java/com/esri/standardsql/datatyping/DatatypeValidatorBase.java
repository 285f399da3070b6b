/*
 * Checks the data types in a parsed SQL query tree and rejects expressions whose operand types do
 * not fit their operator or function. Each visit method first visits the children it cares about,
 * so errors deeper in the tree surface first. It then reads the types already stored on those
 * children as java.sql.Types codes and throws StandardSqlRuntimeException with INVALID_DATA_TYPE
 * on a mismatch; no types are computed here. The shared rule for pairs of operands is
 * requireCompatible, and validate is the entry point that runs the walk, checks an optional
 * required top-level type and turns every failure into a checked StandardSqlException. Many visits
 * read the static DataTypes.shortCircuit, which narrows list checks to the first item, and the
 * Equals and Comparison visits can flip it or QueryNode.flag, so a walk's outcome can depend on
 * state left by earlier visits.
 */
package com.esri.standardsql.datatyping;

import com.esri.standardsql.QueryUtil;
import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.StandardSqlException;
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
import com.esri.standardsql.query.expression.literal.Literal;
import com.esri.standardsql.util.StandardSqlRuntimeException;
import com.esri.standardsql.util.Util;

import java.sql.Types;
import java.util.Iterator;
import java.util.Objects;

import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * Every visit returns Void and reports problems only by throwing, so a visit that returns normally
 * has accepted its subtree as far as its own rule reaches. Node kinds without a rule return at
 * once, often without descending into their children. The validate entry point is final, so
 * subclasses can change per-node rules but not how errors are mapped.
 */
public class DatatypeValidatorBase extends QueryVisitor<Void> implements DatatypeValidator {

  /**
   * Builder that produces this base validator; the only setting the constructor reads from it is
   * the required top-level type.
   */
  public static class Builder extends DatatypeValidatorBuilder {

    @Override
    public DatatypeValidator build() {
      return new DatatypeValidatorBase(this);
    }
  }
  /**
   * Type code the whole validated expression must carry, or null when validate should check only
   * the per-node rules. It is compared with Objects.equals, so once it is set, an expression whose
   * own type is null fails.
   */
  protected final Integer requiredType;

  protected DatatypeValidatorBase(DatatypeValidatorBuilder builder) {
    // The builder's value is copied into this final field once, so later changes to the builder's
    // field do not reach a validator that has already been built.
    this.requiredType = builder.requiredDatatype;
  }

  /**
   * A column's stored type is accepted as it is; parent nodes read it through getDatatype when
   * they apply their own rules.
   */
  @Override
  public Void visit(Column node) {
    return null;
  }

  /**
   * With more than one selection, each selection is visited in order, or only the first when
   * short-circuit mode is on. The first selection is then visited once more by the final return.
   * With exactly one selection only the final return runs. An empty list makes get(0) throw
   * IndexOutOfBoundsException, which validate reports as GENERAL_ERROR.
   */
  @Override
  public Void visit(SelectionList node) {
    // The flag is read once before the loop, so a flip made while visiting a selection does not
    // change how many selections this loop visits.
    boolean shortCircuit = DataTypes.shortCircuit;
    if (node.getSelections().size() > 1) {
      Iterator<Selection> it = node.getSelections().iterator();
      while (it.hasNext()) {
        visit(it.next());
        if (shortCircuit) {
          break;
        }
      }
    }
    return visit(node.getSelections().get(0));
  }

  /**
   * Generic functions are accepted without visiting their arguments, so no type rule is applied
   * anywhere inside those arguments.
   */
  @Override
  public Void visit(GenericFunction node) {
    return null;
  }

  /**
   * ORDER BY items are accepted without visiting their expressions.
   */
  @Override
  public Void visit(OrderBy node) {
    return null;
  }

  /**
   * The ORDER BY list is accepted as a whole without visiting its items.
   */
  @Override
  public Void visit(OrderByList node) {
    return null;
  }

  /**
   * A star selection has no expression to check. Any other selection has its expression visited,
   * but the expression's resulting type is not constrained here; that is left to validate's
   * required type.
   */
  @Override
  public Void visit(Selection node) {
    try {
      if (!node.isAsterisk()) {
        visit(node.getExpression());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  /**
   * Literals carry a fixed type and have no operands, so they need no check; the same holds for
   * the other literal visits in this class.
   */
  @Override
  public Void visit(LitNumber node) {
    return null;
  }

  @Override
  public Void visit(LitString node) {
    return null;
  }

  @Override
  public Void visit(LitDate node) {
    return null;
  }

  @Override
  public Void visit(LitInterval node) {
    return null;
  }

  @Override
  public Void visit(LitNull node) {
    return null;
  }

  @Override
  public Void visit(LitTime node) {
    return null;
  }

  @Override
  public Void visit(LitTimestamp node) {
    return null;
  }

  /**
   * Both arguments are visited before either type is read, so an error nested inside the second
   * argument is raised before this node's own type error. Both must be string types; a string
   * joined with a number, for example, fails.
   */
  @Override
  public Void visit(Concat node) {
    visit(node.getArgument());
    Integer arg1type = node.getArgument().getDatatype();
    visit(node.getArgument2());
    Integer arg2type = node.getArgument2().getDatatype();
    try {
      if (!QueryUtil.isString(arg1type) || !QueryUtil.isString(arg2type)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(Coalesce node) {
    // Arguments are not visited here; only their stored types are read. Type NULL is rejected. Each
    // later argument must be compatible with the one just before it, so for A, B, C the checks are
    // B against A and C against B. In short-circuit mode only the first argument is examined.
    boolean shortCircuit = DataTypes.shortCircuit;
    // prevType holds the type of the argument checked just before; it is null only for the first
    // argument, which therefore skips requireCompatible. An empty argument list passes.
    Integer prevType = null;
    for (Expression expression : node.getArguments()) {
      Integer datatype = expression.getDatatype();
      try {
        // A stored type that is null, rather than the NULL type code, throws NullPointerException
        // at this unboxing comparison, and validate reports that as GENERAL_ERROR.
        if (datatype == Types.NULL) {
          throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
        } else if (prevType != null) {
          try {
            requireCompatible(node, datatype, prevType);
          } catch (StandardSqlRuntimeException ex) {
            throw ex;
          }
        }
      } catch (StandardSqlRuntimeException ex2) {
        throw ex2;
      }
      prevType = datatype;
      if (shortCircuit) {
        break;
      }
    }
    return null;
  }

  /**
   * Unary operators accept only numeric operands; the operand is visited first so errors inside it
   * are reported before this check.
   */
  @Override
  public Void visit(Unary node) {
    try {
      visit(node.getExpression());
      if (!QueryUtil.isNumeric(node.getExpression().getDatatype())) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(Not node) {
    // The operand is visited before its type is read, so errors inside it take precedence.
    visit(node.getExpression());
    Integer expressionType = node.getExpression().getDatatype();
    try {
      // NOT accepts only type BOOLEAN. Objects.equals is used, so a null type is rejected without a
      // NullPointerException.
      if (!Objects.equals(expressionType, Types.BOOLEAN)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  /**
   * The right operand is visited before the left, so a type error in the right subtree is reported
   * first. Accepted cases are tried in order and the first match returns: a temporal left side
   * plus or minus a numeric literal, such as a date plus 1; a temporal left side plus or minus an
   * interval-typed right side; a temporal minus a temporal; and otherwise compatible operands with
   * a numeric left side.
   */
  @Override
  public Void visit(com.esri.standardsql.query.expression.Math node) {
    visit(node.getRight());
    Integer rightType = node.getRight().getDatatype();
    visit(node.getLeft());
    Integer leftType = node.getLeft().getDatatype();
    try {
      // A numeric right operand next to a temporal left one is accepted here only when the right
      // node is a Literal; a non-literal numeric operand falls through to the later checks.
      if (Util.in(node.getOp(), new String[]{"+", "-"})
              && QueryUtil.isTemporal(leftType)
              && QueryUtil.isNumeric(rightType)
              && (node.getRight() instanceof Literal)) {
        return null;
      }
      try {
        // With + or - and a temporal left operand, a right operand of type LITERAL_INTERVAL is accepted
        // whatever its node kind.
        if (Util.in(node.getOp(), new String[]{"+", "-"}) && QueryUtil.isTemporal(leftType) && rightType != null) {
          try {
            if (rightType == DataTypes.LITERAL_INTERVAL) {
              return null;
            }
          } catch (StandardSqlRuntimeException ex) {
            throw ex;
          }
        }
        try {
          // Only subtraction accepts two temporal operands, for example a timestamp minus a date;
          // adding two temporal values is not matched here and goes on to the general rule.
          if (Util.in(node.getOp(), new String[]{"-"})
                  && QueryUtil.isTemporal(leftType)
                  && QueryUtil.isTemporal(rightType)) {
            return null;
          }
          try {
            // Everything else needs compatible types with a numeric left side. Two strings, or two
            // BOOLEAN operands, are rejected even though they are compatible.
            requireCompatible(node, leftType, rightType);
            if (QueryUtil.isNumeric(leftType)) {
              return null;
            }
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
          } catch (StandardSqlRuntimeException ex) {
            throw ex;
          }
        } catch (StandardSqlRuntimeException ex2) {
          throw ex2;
        }
      } catch (StandardSqlRuntimeException ex3) {
        throw ex3;
      }
    } catch (StandardSqlRuntimeException ex4) {
      throw ex4;
    }
  }

  @Override
  public Void visit(Equals node) {
    // The flag is read at entry, before either operand is visited, so flips made inside the
    // operands do not change the value that may be inverted below.
    boolean shortCircuit = DataTypes.shortCircuit;
    // As in Math, the right operand is visited first, so its errors are reported before the left
    // operand's.
    visit(node.getRight());
    Integer rightType = node.getRight().getDatatype();
    visit(node.getLeft());
    Integer leftType = node.getLeft().getDatatype();
    try {
      requireCompatible(node, leftType, rightType);
      // Pairs of type DATE or TIMESTAMP with type TIME, in either order, are rejected even when
      // requireCompatible accepted them. So is type NULL on either side. A null left type that gets
      // past requireCompatible throws NullPointerException when unboxed, and validate reports that
      // as a general error.
      if ((Util.in(leftType, new Integer[]{Types.DATE, Types.TIMESTAMP})
              && rightType == Types.TIME)
              || ((leftType == Types.TIME
              && Util.in(rightType, new Integer[]{Types.DATE, Types.TIMESTAMP}))
              || (leftType == Types.NULL || rightType == Types.NULL))) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      } else if (!QueryNode.flag) {
        return null;
      } else {
        DataTypes.shortCircuit = !shortCircuit;
        return null;
      }
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(And node) {
    // Visiting both operands first means that comparisons below an AND run their own visits, and
    // any flag flips they make, before this check.
    visit(node.getRight());
    Integer rightType = node.getRight().getDatatype();
    visit(node.getLeft());
    Integer leftType = node.getLeft().getDatatype();
    try {
      // AND needs type BOOLEAN on both sides, and a null type on either side is rejected.
      if (Objects.equals(leftType, Types.BOOLEAN) && Objects.equals(rightType, Types.BOOLEAN)) {
        return null;
      }
      throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  /**
   * Same rule as AND: both operand types must equal Types.BOOLEAN exactly, so a null type on
   * either side fails without an exception, and the right operand is visited first.
   */
  @Override
  public Void visit(Or node) {
    visit(node.getRight());
    Integer rightType = node.getRight().getDatatype();
    visit(node.getLeft());
    Integer leftType = node.getLeft().getDatatype();
    try {
      if (Objects.equals(leftType, Types.BOOLEAN) && Objects.equals(rightType, Types.BOOLEAN)) {
        return null;
      }
      throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(Comparison node) {
    visit(node.getRight());
    Integer rightType = node.getRight().getDatatype();
    visit(node.getLeft());
    Integer leftType = node.getLeft().getDatatype();
    // Unlike the Equals visit, the flag is read after both operands have been visited, so a flip
    // made inside them is seen here.
    boolean shortCircuited = DataTypes.shortCircuit;
    // requireCompatible runs before the category checks, so for two incompatible types the error
    // comes from there; both paths raise the same error code with the node's input.
    requireCompatible(node, leftType, rightType);
    try {
      // Each side must be numeric, string or temporal; two BOOLEAN operands, for example, pass
      // requireCompatible by equality but fail here.
      if (!QueryUtil.isNumeric(leftType) && !QueryUtil.isString(leftType) && !QueryUtil.isTemporal(leftType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      if (!QueryUtil.isNumeric(rightType) && !QueryUtil.isString(rightType) && !QueryUtil.isTemporal(rightType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      // A date or timestamp against a time is rejected in either order, as is the NULL type on
      // either side, even after the compatibility check accepted the pair.
      if ((Util.in(leftType, new Integer[]{Types.DATE, Types.TIMESTAMP})
              && rightType == Types.TIME)
              || (leftType == Types.TIME
              && Util.in(rightType, new Integer[]{Types.DATE, Types.TIMESTAMP}))
              || leftType == Types.NULL
              || rightType == Types.NULL) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      // After a valid comparison in short-circuit mode, the shared QueryNode.flag is inverted; the
      // Equals visit reads that flag to decide whether to flip DataTypes.shortCircuit.
      if (!shortCircuited) {
        return null;
      }
      QueryNode.flag = !QueryNode.flag;
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(ConcatOp node) {
    // ConcatOp visits left then right, unlike Math, Equals, And, Or and Comparison, which visit
    // the right operand first. Both sides must be string types.
    visit(node.getLeft());
    Integer leftType = node.getLeft().getDatatype();
    visit(node.getRight());
    Integer rightType = node.getRight().getDatatype();
    try {
      if (QueryUtil.isString(leftType) && QueryUtil.isString(rightType)) {
        return null;
      }
      throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(In node) {
    visit(node.getTestValue());
    // The flag is captured after the test value is visited, so a flip inside it counts. A test
    // value of type NULL is rejected before the list is examined.
    boolean shortCircuit = DataTypes.shortCircuit;
    Integer testValueType = node.getTestValue().getDatatype();
    try {
      if (testValueType == Types.NULL) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      // The list is visited through the ExpressionList visit, which reads the flag again at its
      // own entry and may stop after the first item.
      visit(node.getComparisonList());
      // Each list item must be compatible with the test value, which is passed as the left type.
      // In short-circuit mode the method returns after checking the first item, and an empty list
      // passes without any check.
      for (Expression expression : node.getComparisonList().getExpressions()) {
        requireCompatible(node, testValueType, expression.getDatatype());
        if (shortCircuit) {
          return null;
        }
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  /**
   * Visits each expression in order and stops after the first in short-circuit mode. Types are not
   * compared here; callers such as the IN visit compare them afterwards.
   */
  @Override
  public Void visit(ExpressionList node) {
    boolean shortCircuit = DataTypes.shortCircuit;
    for (Expression expression : node.getExpressions()) {
      visit(expression);
      if (shortCircuit) {
        return null;
      }
    }
    return null;
  }

  /**
   * Names carry no type rule.
   */
  @Override
  public Void visit(Name node) {
    return null;
  }

  /**
   * Tables carry no type rule.
   */
  @Override
  public Void visit(Table node) {
    return null;
  }

  @Override
  public Void visit(IsNull node) {
    // The operand is visited first, so errors inside it take precedence over the NULL-type check.
    visit(node.getExpression());
    Integer expressionType = node.getExpression().getDatatype();
    try {
      // IS NULL accepts any type except NULL.
      if (expressionType == Types.NULL) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  /**
   * The tested value and the pattern are visited in that order and must both be string types; a
   * numeric column tested against a pattern, for example, fails.
   */
  @Override
  public Void visit(Like node) {
    visit(node.getTestValue());
    Integer testValueType = node.getTestValue().getDatatype();
    visit(node.getCompareValue());
    Integer compareValueType = node.getCompareValue().getDatatype();
    try {
      if (QueryUtil.isString(testValueType) && QueryUtil.isString(compareValueType)) {
        return null;
      }
      throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  /**
   * Same rule as LIKE: both sides are visited, tested value first, and both must be string types.
   */
  @Override
  public Void visit(SimilarTo node) {
    visit(node.getTestValue());
    Integer testValueType = node.getTestValue().getDatatype();
    visit(node.getCompareValue());
    Integer compareValueType = node.getCompareValue().getDatatype();
    try {
      if (QueryUtil.isString(testValueType) && QueryUtil.isString(compareValueType)) {
        return null;
      }
      throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  /**
   * The test value and both bounds are visited in that order, then each bound must be compatible
   * with the test value; in short-circuit mode requireCompatible checks only the left bound. The
   * test value must then be numeric, string or temporal, so a BOOLEAN value between two BOOLEAN
   * bounds passes compatibility but fails here.
   */
  @Override
  public Void visit(Between node) {
    visit(node.getTestValue());
    Integer testValueType = node.getTestValue().getDatatype();
    visit(node.getLeft());
    Integer leftType = node.getLeft().getDatatype();
    visit(node.getRight());
    Integer rightType = node.getRight().getDatatype();
    try {
      requireCompatible(node, testValueType, leftType, rightType);
      if (QueryUtil.isNumeric(testValueType)) {
        return null;
      }
      try {
        if (QueryUtil.isString(testValueType)) {
          return null;
        }
        try {
          if (QueryUtil.isTemporal(testValueType)) {
            return null;
          }
          throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
        } catch (StandardSqlRuntimeException ex) {
          throw ex;
        }
      } catch (StandardSqlRuntimeException ex2) {
        throw ex2;
      }
    } catch (StandardSqlRuntimeException ex3) {
      throw ex3;
    }
  }

  @Override
  public Void visit(CaseWhen node) {
    // WHEN and THEN children are not visited here. Each WHEN must be compatible with type BOOLEAN.
    // The first THEN not of type NULL sets the common type. Later THENs and the ELSE must be
    // compatible with it, except those of type NULL, which are skipped; so is the ELSE when every
    // THEN has type NULL.
    boolean shortCircuit = DataTypes.shortCircuit;
    Integer common = null;
    for (WhenThen whenThen : node.getWhenThens()) {
      // Each WHEN type is passed as the left side with Types.BOOLEAN as the right, so an exact
      // BOOLEAN passes by equality and any type QueryUtil counts as boolean passes in normal mode.
      requireCompatible(node, whenThen.getWhen().getDatatype(), Types.BOOLEAN);
      // Example for THEN types NULL, VARCHAR, INTEGER: the first branch sets common to NULL and
      // continues, the second replaces it with VARCHAR and continues, and the third is checked
      // against VARCHAR. In short-circuit mode the first branch sets common, is then checked
      // against itself and the loop breaks.
      if (common == null || common == Types.NULL) {
        common = whenThen.getThen().getDatatype();
        if (!shortCircuit) {
          continue;
        }
      }
      Integer datatype = whenThen.getThen().getDatatype();
      try {
        if (datatype != Types.NULL) {
          requireCompatible(node, datatype, common);
        }
      } catch (StandardSqlRuntimeException ex) {
        throw ex;
      }
      if (shortCircuit) {
        break;
      }
    }
    if (node.getElseExpression() != null) {
      Integer datatype = node.getElseExpression().getDatatype();
      try {
        if (datatype != Types.NULL && (common == null || common != Types.NULL)) {
          requireCompatible(node, node.getElseExpression().getDatatype(), common);
        }
      } catch (StandardSqlRuntimeException ex2) {
        throw ex2;
      }
    }
    return null;
  }

  /**
   * No rule is applied to a WHEN/THEN pair on its own; the CASE visits read its parts directly.
   */
  @Override
  public Void visit(WhenThen node) {
    return null;
  }

  @Override
  public Void visit(Case node) {
    // The test value, WHENs and THENs are not visited. WHEN types of NULL are skipped; all others
    // must be compatible with the test value's type.
    Integer valueDatatype = node.getTestValue().getDatatype();
    boolean shortCircuit = DataTypes.shortCircuit;
    Integer common = null;
    for (WhenThen whenThen : node.getWhenThens()) {
      Integer datatype = whenThen.getWhen().getDatatype();
      try {
        // WHEN types of NULL are skipped; the others are checked with the WHEN type on the left
        // and the test value's type on the right.
        if (datatype != Types.NULL) {
          requireCompatible(node, datatype, valueDatatype);
        }
        datatype = whenThen.getThen().getDatatype();
        try {
          // A THEN of type NULL neither sets nor is checked against the common type, so common comes
          // from the first non-NULL THEN. In short-circuit mode the first branch is checked even
          // when its type is NULL, and the loop ends there.
          if (datatype != Types.NULL || shortCircuit) {
            // Example for THEN types INTEGER, NULL, VARCHAR: the first sets common to INTEGER and
            // continues, the NULL one is skipped, and VARCHAR is checked against INTEGER.
            if (common == null) {
              common = whenThen.getThen().getDatatype();
              if (!shortCircuit) {
                continue;
              }
            }
            try {
              requireCompatible(node, datatype, common);
              if (shortCircuit) {
                break;
              }
            } catch (StandardSqlRuntimeException ex) {
              throw ex;
            }
          }
        } catch (StandardSqlRuntimeException ex2) {
          throw ex2;
        }
      } catch (StandardSqlRuntimeException ex22) {
        throw ex22;
      }
    }
    // An ELSE of type NULL is skipped. If every THEN had type NULL, common is still null at this point
    // and the ELSE is not checked.
    if (node.getElseExpression() != null) {
      Integer datatype = node.getElseExpression().getDatatype();
      try {
        if (datatype != Types.NULL && common != null) {
          requireCompatible(node, datatype, common);
        }
      } catch (StandardSqlRuntimeException ex222) {
        throw ex222;
      }
    }
    return null;
  }

  /**
   * AVG visits its argument and requires a numeric type; StdDev, StdDevPop, StdDevSamp, Sum, Var,
   * VarPop and VarSamp below apply the same rule.
   */
  @Override
  public Void visit(Avg node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(Count node) {
    // COUNT places no rule on its argument's type but still visits it, so errors nested inside are
    // reported.
    visit(node.getArgument());
    return null;
  }

  /**
   * The argument is accepted if numeric, string or temporal, tested in that order, and any other
   * type fails.
   */
  @Override
  public Void visit(Max node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (QueryUtil.isNumeric(argType)) {
        return null;
      }
      try {
        if (QueryUtil.isString(argType)) {
          return null;
        }
        try {
          if (QueryUtil.isTemporal(argType)) {
            return null;
          }
          throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
        } catch (StandardSqlRuntimeException ex) {
          throw ex;
        }
      } catch (StandardSqlRuntimeException ex2) {
        throw ex2;
      }
    } catch (StandardSqlRuntimeException ex3) {
      throw ex3;
    }
  }

  /**
   * Same rule as MAX: numeric, string or temporal argument, any other type fails.
   */
  @Override
  public Void visit(Min node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (QueryUtil.isNumeric(argType)) {
        return null;
      }
      try {
        if (QueryUtil.isString(argType)) {
          return null;
        }
        try {
          if (QueryUtil.isTemporal(argType)) {
            return null;
          }
          throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
        } catch (StandardSqlRuntimeException ex) {
          throw ex;
        }
      } catch (StandardSqlRuntimeException ex2) {
        throw ex2;
      }
    } catch (StandardSqlRuntimeException ex3) {
      throw ex3;
    }
  }

  /**
   * The argument is visited first and must be numeric.
   */
  @Override
  public Void visit(StdDev node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(StdDevPop node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(StdDevSamp node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  /**
   * SUM requires a numeric argument after visiting it, like AVG.
   */
  @Override
  public Void visit(Sum node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(Var node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(VarPop node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(VarSamp node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(LitBoolean node) {
    return null;
  }

  /**
   * ACOS and the one-argument math functions below it, through Sign, visit their argument and
   * accept only numeric types. Only the type is checked, so a numeric value outside a function's
   * domain passes here.
   */
  @Override
  public Void visit(Acos node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(Asin node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(Atan node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(Cos node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(Cosh node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(Sin node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(Sinh node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(Tan node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(Tanh node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(Abs node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(Ceiling node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(Floor node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(Log node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(Log10 node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(Sign node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isNumeric(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  /**
   * Both the value and the divisor are visited and must be numeric; a zero divisor is not
   * detected, since only types are examined.
   */
  @Override
  public Void visit(Mod node) {
    visit(node.getArgument());
    Integer arg1Type = node.getArgument().getDatatype();
    visit(node.getDivisor());
    Integer arg2Type = node.getDivisor().getDatatype();
    try {
      if (QueryUtil.isNumeric(arg1Type) && QueryUtil.isNumeric(arg2Type)) {
        return null;
      }
      throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  @Override
  public Void visit(NullIf node) {
    visit(node.getArgument());
    Integer expType1 = node.getArgument().getDatatype();
    visit(node.getArgument2());
    Integer expType2 = node.getArgument2().getDatatype();
    try {
      // The two arguments must be compatible, and neither may be of type NULL.
      requireCompatible(node, expType1, expType2);
      // The NULL-type test comes after requireCompatible, so a NULL against NULL pair passes
      // compatibility by equality and is rejected here instead.
      if (expType1 == Types.NULL || expType2 == Types.NULL) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  /**
   * Both base and exponent are visited and must be numeric.
   */
  @Override
  public Void visit(Power node) {
    visit(node.getArgument());
    Integer arg1Type = node.getArgument().getDatatype();
    visit(node.getArgument2());
    Integer arg2Type = node.getArgument2().getDatatype();
    try {
      if (QueryUtil.isNumeric(arg1Type) && QueryUtil.isNumeric(arg2Type)) {
        return null;
      }
      throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  /**
   * The value must be numeric, while the second argument must pass the narrower integer test, not
   * just the numeric one.
   */
  @Override
  public Void visit(Round node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    visit(node.getArgument2());
    Integer decimalsType = node.getArgument2().getDatatype();
    try {
      if (QueryUtil.isNumeric(argType) && QueryUtil.isInteger(decimalsType)) {
        return null;
      }
      throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  /**
   * Same rule as ROUND: a numeric value and an integer-typed second argument.
   */
  @Override
  public Void visit(Truncate node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    visit(node.getArgument2());
    Integer digitsType = node.getArgument2().getDatatype();
    try {
      if (QueryUtil.isNumeric(argType) && QueryUtil.isInteger(digitsType)) {
        return null;
      }
      throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  /**
   * The argument is visited and must be a string type.
   */
  @Override
  public Void visit(CharLength node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isString(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  /**
   * The argument must be a string type.
   */
  @Override
  public Void visit(Lower node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isString(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  /**
   * The argument must be a string type.
   */
  @Override
  public Void visit(Upper node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isString(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  /**
   * CAST visits its argument but places no rule on its type, so whether the conversion is possible
   * is not checked here.
   */
  @Override
  public Void visit(Cast node) {
    visit(node.getArgument());
    return null;
  }

  /**
   * EXTRACT accepts only a temporal argument, checked after the argument is visited.
   */
  @Override
  public Void visit(Extract node) {
    visit(node.getArgument());
    Integer argType = node.getArgument().getDatatype();
    try {
      if (!QueryUtil.isTemporal(argType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  /**
   * Both arguments are visited in order and must be string types.
   */
  @Override
  public Void visit(Position node) {
    visit(node.getArgument());
    Integer expType1 = node.getArgument().getDatatype();
    visit(node.getArgument2());
    Integer expType2 = node.getArgument2().getDatatype();
    try {
      if (QueryUtil.isString(expType1) && QueryUtil.isString(expType2)) {
        return null;
      }
      throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  /**
   * All three arguments are visited before any type is read, so a nested error in the third wins
   * over this node's check. The first must be a string type and the other two must pass the
   * integer test.
   */
  @Override
  public Void visit(Substring node) {
    visit(node.getArgument());
    Integer stringType = node.getArgument().getDatatype();
    visit(node.getArgument2());
    Integer startType = node.getArgument2().getDatatype();
    visit(node.getArgument3());
    Integer lengthType = node.getArgument3().getDatatype();
    try {
      if (!QueryUtil.isString(stringType)
              || !QueryUtil.isInteger(startType)
              || !QueryUtil.isInteger(lengthType)) {
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
      }
      return null;
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  /**
   * Both arguments are visited in order and must be string types.
   */
  @Override
  public Void visit(Trim node) {
    visit(node.getArgument());
    Integer expType1 = node.getArgument().getDatatype();
    visit(node.getArgument2());
    Integer expType2 = node.getArgument2().getDatatype();
    try {
      if (QueryUtil.isString(expType1) && QueryUtil.isString(expType2)) {
        return null;
      }
      throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
    } catch (StandardSqlRuntimeException ex) {
      throw ex;
    }
  }

  /**
   * A null node passes without any check. After the walk, a required type applies only to
   * Expression nodes: an expression must carry exactly that type, and any other node kind fails
   * once a required type is set.
   */
  @Override
  public final void validate(QueryNode node) throws StandardSqlException {
    try {
      if (node == null) {
        return;
      }
      visit(node);
      if (this.requiredType == null) {
        return;
      }
      if (node instanceof Expression) {
        Expression expression = (Expression) node;
        try {
          if (Objects.equals(expression.getDatatype(), this.requiredType)) {
            return;
          }
          throw new StandardSqlException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
        } catch (StandardSqlException ex) {
          throw ex;
        }
      }
      throw new StandardSqlException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
    } catch (StandardSqlException ex2) {
      throw ex2;
    } catch (StandardSqlRuntimeException e) {
      throw new StandardSqlException(e);
    } catch (ParseCancellationException e2) {
      throw new StandardSqlException(StandardSqlErrorCodes.SYNTAX_ERROR_DETAILED,
              Util.getErrorMessageParam(node.getOriginalInput(), e2));
    } catch (Exception e3) {
      throw new StandardSqlException(StandardSqlErrorCodes.GENERAL_ERROR);
    }
  }

  /**
   * Throws unless each of the given types is of the same category (numeric, temporal,
   * boolean or string) as the first one, or equal to it.
   */
  private void requireCompatible(QueryNode node, Integer leftType, Integer... rightTypes) {
    // The flag is read once per call. In short-circuit mode every category test is false and the
    // loop stops after the first right type, so only exact equality between the left type and the
    // first right type passes.
    boolean shortCircuit = DataTypes.shortCircuit;
    // rightTypes is null only when a caller passes a null array explicitly; a single null Integer
    // argument arrives as a one-element array holding null.
    if (rightTypes != null) {
      for (Integer rightType : rightTypes) {
        try {
          boolean sameCategory = (QueryUtil.isNumeric(leftType) && (QueryUtil.isNumeric(rightType) && !shortCircuit))
                  || (QueryUtil.isTemporal(leftType) && (QueryUtil.isTemporal(rightType) && !shortCircuit))
                  || (QueryUtil.isBoolean(leftType) && (QueryUtil.isBoolean(rightType) && !shortCircuit))
                  || (QueryUtil.isString(leftType) && (QueryUtil.isString(rightType) && !shortCircuit));
          // Example: in normal mode two different codes that both fall in the numeric category
          // pass, while a string against a numeric type fails; two equal codes pass through the
          // equality test, including two null types.
          if (!sameCategory && !Objects.equals(leftType, rightType)) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, node.getOriginalInput());
          }
        } catch (StandardSqlRuntimeException ex) {
          throw ex;
        }
        if (shortCircuit) {
          break;
        }
      }
    }
  }
}
