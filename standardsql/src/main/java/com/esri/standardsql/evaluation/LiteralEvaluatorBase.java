/*
 * Folds constant sub-expressions of a parsed SQL query tree into single literal nodes. Each visit
 * override first lets the inherited regenerator rebuild the node, so children are already folded
 * when the parent is examined, and the tree is simplified bottom-up in one pass. A node is
 * replaced only when its operands are literals of compatible kinds; the replacement carries the
 * node's original input through mergeOriginalInput. The resolveCurrentDatesAndTimes flag decides
 * whether date arithmetic on now-based values is folded. Some operator strings used in comparisons
 * come from a small static table that is unpacked at class load and read lazily through
 * decryptString.
 */
package com.esri.standardsql.evaluation;

import com.esri.standardsql.QueryUtil;
import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.StandardSqlException;
import com.esri.standardsql.query.QueryNode;
import com.esri.standardsql.query.expression.And;
import com.esri.standardsql.query.expression.Between;
import com.esri.standardsql.query.expression.Comparison;
import com.esri.standardsql.query.expression.ConcatOp;
import com.esri.standardsql.query.expression.Equals;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.query.expression.In;
import com.esri.standardsql.query.expression.IsNull;
import com.esri.standardsql.query.expression.Not;
import com.esri.standardsql.query.expression.Or;
import com.esri.standardsql.query.expression.Unary;
import com.esri.standardsql.query.expression.function.Lower;
import com.esri.standardsql.query.expression.function.Upper;
import com.esri.standardsql.query.expression.literal.LitBoolean;
import com.esri.standardsql.query.expression.literal.LitDate;
import com.esri.standardsql.query.expression.literal.LitInterval;
import com.esri.standardsql.query.expression.literal.LitNull;
import com.esri.standardsql.query.expression.literal.LitNumber;
import com.esri.standardsql.query.expression.literal.LitString;
import com.esri.standardsql.query.expression.literal.LitTemporal;
import com.esri.standardsql.query.expression.literal.LitTime;
import com.esri.standardsql.query.expression.literal.LitTimestamp;
import com.esri.standardsql.query.expression.literal.Literal;
import com.esri.standardsql.query.visitors.QueryRegenerator;
import com.esri.standardsql.util.DateTimeUtil;
import com.esri.standardsql.util.StandardSqlRuntimeException;
import com.esri.standardsql.util.Util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Objects;

/**
 * Any node whose operands are not all suitable literals comes back as the regenerated node, so
 * callers can always use the returned node in place of the input.
 */
public class LiteralEvaluatorBase extends QueryRegenerator implements LiteralEvaluator {
  /**
   * Copied from the builder; when false, temporal arithmetic whose left operand reports isNow() is
   * left in the tree rather than folded to a fixed value.
   */
  protected final boolean resolveCurrentDatesAndTimes;

  /**
   * Holds the unmasked table entries, indexed by the slot that decryptString derives from its id;
   * a null slot means there is no entry.
   */
  private static final String[] encryptedStrings;
  /**
   * Parallel cache to encryptedStrings; each slot is filled once on first request and then
   * returned directly.
   */
  private static final String[] decryptedStrings;

  static {
    // unpack the masked string table; every chunk after the first is prefixed with its length
    String[] strings = new String[4];
    // Next free slot in strings, shared by both packed inputs so entries from the second follow
    // those of the first; more than four chunks would overflow the array.
    int count = 0;

    for (String packed : new String[] {"", ""}) {
      // The first chunk of each packed input has a fixed length of two chars; later lengths are
      // read from the data itself.
      int chunkLength = 2;
      int pos = 0;

      while (pos < packed.length()) {
        // A length prefix that runs past the end of the input makes substring throw, which fails
        // class initialization.
        strings[count++] = unmask(packed.substring(pos, pos + chunkLength));
        pos += chunkLength;

        // Stops once the input is used up, so the last chunk needs no prefix after it.
        if (pos >= packed.length()) {
          break;
        }

        // The prefix char's numeric value is used directly as the next chunk's length, and pos
        // then steps past that prefix.
        chunkLength = packed.charAt(pos);
        pos++;
      }
    }

    encryptedStrings = strings;
    // Starts all null; decryptString fills slots on demand.
    decryptedStrings = new String[4];
  }

  /**
   * Only the current-date flag is taken from the builder.
   */
  protected LiteralEvaluatorBase(LiteralEvaluatorBuilder builder) {
    this.resolveCurrentDatesAndTimes = builder.resolveCurrentDatesAndTime;
  }

  @Override
  public final QueryNode evaluateLiterals(QueryNode node) throws StandardSqlException {
    try {
      // A null tree short-circuits to null without visiting.
      if (node == null) {
        return null;
      }

      return visit(node);
    } catch (StandardSqlRuntimeException ne) {
      throw new StandardSqlException(ne);
    } catch (Exception e) {
      throw new StandardSqlException(StandardSqlErrorCodes.GENERAL_ERROR);
    }
  }

  @Override
  public QueryNode visit(final In node) {
    // Folds only when the test value is a literal; matches use the literals' own equals method.
    In result = (In)super.visit(node);

    // BOOLEAN/IN evaluation
    boolean allLiteral = true;

    // Example: 3 IN (1, 3, col) folds to TRUE, 3 IN (1, col) stays as is, and 3 IN (1, 2) folds to
    // FALSE; the NOT form inverts each result.
    if (result.getTestValue() instanceof Literal) {
      for (Expression expression : result.getComparisonList().getExpressions()) {
        if (!(expression instanceof Literal)) {
          allLiteral = false;
          // A non-literal entry can neither match nor rule out a match, but scanning continues
          // because a later literal may still match.
          continue;
        }

        if (Objects.equals(expression, result.getTestValue())) {
          // A match settles the answer at once: TRUE for IN and FALSE for NOT IN.
          return new LitBoolean(!result.isNot()).mergeOriginalInput(result);
        }
      }

      if (allLiteral) {
        // Reached only when every entry is a literal and none matched: FALSE for IN and TRUE for
        // NOT IN.
        return new LitBoolean(result.isNot()).mergeOriginalInput(result);
      }
    }

    return result;
  }

  @Override
  public QueryNode visit(final Between node) {
    // Bounds are inclusive at both ends and are not swapped, so 5 BETWEEN 1 AND 5 folds to TRUE
    // while 5 BETWEEN 10 AND 1 folds to FALSE.
    Between result = (Between)super.visit(node);

    // BOOLEAN/BETWEEN evaluation
    Expression value = result.getTestValue();
    Expression left = result.getLeft();
    Expression right = result.getRight();

    if (!(value instanceof Literal) || !(left instanceof Literal) || !(right instanceof Literal)) {
      return result;
    }

    // Only three numbers, three TIMEs, or three DATE/TIMESTAMP values are folded; any other mix of
    // literals is returned unfolded.
    if (value instanceof LitNumber && left instanceof LitNumber && right instanceof LitNumber) {
      LitNumber numValue = (LitNumber)value;
      LitNumber numLeft = (LitNumber)left;
      LitNumber numRight = (LitNumber)right;

      // BigDecimal.compareTo ignores scale, so 5.0 and 5 count as equal here.
      if (numValue.getValue().compareTo(numLeft.getValue()) >= 0 && numValue.getValue().compareTo(numRight.getValue()) <= 0) {
        return new LitBoolean(result.isNot() ? Boolean.FALSE : Boolean.TRUE).mergeOriginalInput(result);
      } else {
        return new LitBoolean(result.isNot() ? Boolean.TRUE : Boolean.FALSE).mergeOriginalInput(result);
      }
    }

    if (value instanceof LitTemporal && left instanceof LitTemporal && right instanceof LitTemporal) {
      if (value instanceof LitTime && left instanceof LitTime && right instanceof LitTime) {
        LitTime timeValue = (LitTime)value;
        LitTime timeLeft = (LitTime)left;
        LitTime timeRight = (LitTime)right;

        // Written as not-outside-the-range, so a value equal to either bound counts as inside.
        if (timeValue.getValue().isBefore(timeLeft.getValue()) || timeValue.getValue().isAfter(timeRight.getValue())) {
          return new LitBoolean(result.isNot() ? Boolean.TRUE : Boolean.FALSE).mergeOriginalInput(result);
        } else {
          return new LitBoolean(result.isNot() ? Boolean.FALSE : Boolean.TRUE).mergeOriginalInput(result);
        }
      } else if (value instanceof LitTime || left instanceof LitTime || right instanceof LitTime) {
        // skip evaluation for mix of TIME and DATE/TIMESTAMP data
      } else {
        // evaluate for DATE/TIMESTAMP data
        ZonedDateTime zonedDateTimeValue = DateTimeUtil.getZonedDateTime((LitTemporal)value);
        ZonedDateTime zonedDateTimeLeft = DateTimeUtil.getZonedDateTime((LitTemporal)left);
        ZonedDateTime zonedDateTimeRight = DateTimeUtil.getZonedDateTime((LitTemporal)right);

        if (zonedDateTimeValue.isBefore(zonedDateTimeLeft) || zonedDateTimeValue.isAfter(zonedDateTimeRight)) {
          return new LitBoolean(result.isNot() ? Boolean.TRUE : Boolean.FALSE).mergeOriginalInput(result);
        } else {
          return new LitBoolean(result.isNot() ? Boolean.FALSE : Boolean.TRUE).mergeOriginalInput(result);
        }
      }
    }

    return result;
  }
  
  @Override
  public QueryNode visit(final Equals node) {
    // String-to-number coercion below mirrors the one in the Comparison visit.
    Equals result = (Equals)super.visit(node);

    Expression left = result.getLeft();
    Expression right = result.getRight();
    
    // A string literal facing a numeric-typed operand becomes a number in both the local variable
    // and the node, so the literal check and later regeneration see the number: price = '12.50'
    // becomes price = 12.50.
    try {
      if (QueryUtil.isNumeric(left.getDatatype()) && right instanceof LitString) {
        right = new LitNumber(new BigDecimal(((LitString)right).getValue()));
        result.setRight(right);
      }
      if (QueryUtil.isNumeric(right.getDatatype()) && left instanceof LitString) {
        left = new LitNumber(new BigDecimal(((LitString)left).getValue()));
        result.setLeft(left);
      }
    } catch (Exception e) {
    }

    // EQUALS evaluation
    if (left instanceof Literal && right instanceof Literal) {
      // Both sides literal: the result is their equals, negated for the not form.
      if (result.isNot()) {
        return new LitBoolean(!Objects.equals(left, right)).mergeOriginalInput(result);
      } else {
        return new LitBoolean(Objects.equals(left, right)).mergeOriginalInput(result);
      }
    }

    return result;
  }
  
  @Override
  public QueryNode visit(final Not node) {
    // Only a LitBoolean operand folds; NOT of any other expression is returned as regenerated.
    Not result = (Not)super.visit(node);

    if (result.getExpression() instanceof LitBoolean) {
      LitBoolean expression = (LitBoolean)result.getExpression();

      return new LitBoolean(!expression.getValue()).mergeOriginalInput(result);
    }

    return result;
  }

  @Override
  public QueryNode visit(final Comparison node) {
    // Applies the same string-to-number coercion as the Equals visit before deciding whether to
    // fold.
    Comparison result = (Comparison)super.visit(node);

    // CMP evaluation
    Expression left = result.getLeft();
    Expression right = result.getRight();

    try {
      if (QueryUtil.isNumeric(left.getDatatype()) && right instanceof LitString) {
        right = new LitNumber(new BigDecimal(((LitString)right).getValue()));
        result.setRight(right);
      }
      if (QueryUtil.isNumeric(right.getDatatype()) && left instanceof LitString) {
        left = new LitNumber(new BigDecimal(((LitString)left).getValue()));
        result.setLeft(left);
      }
    } catch (Exception e) {
    }

    if (!(left instanceof Literal) || !(right instanceof Literal)) {
      return result;
    }

    // Each operand kind has four operator branches; an op that matches none of them falls through
    // to return the node unfolded.
    if (left instanceof LitNumber && right instanceof LitNumber) {
      BigDecimal numLeft = ((LitNumber)left).getValue();
      BigDecimal numRight = ((LitNumber)right).getValue();

      // The two strict branches use the sign of compareTo; the two inclusive branches below match
      // op strings taken from the string table.
      if ("".equals(result.getOp())) {
        return new LitBoolean(numLeft.compareTo(numRight) < 0).mergeOriginalInput(result);
      } else if ("".equals(result.getOp())) {
        return new LitBoolean(numLeft.compareTo(numRight) > 0).mergeOriginalInput(result);
      } else if (decryptString(1167, -6461).equals(result.getOp())) {
        return new LitBoolean(numLeft.compareTo(numRight) <= 0).mergeOriginalInput(result);
      } else if (decryptString(1164, 32523).equals(result.getOp())) {
        return new LitBoolean(numLeft.compareTo(numRight) >= 0).mergeOriginalInput(result);
      }
    } else if (left instanceof LitTime && right instanceof LitTime) {
        LocalTime timeLeft = ((LitTime)left).getValue();
        LocalTime timeRight = ((LitTime)right).getValue();

        if ("".equals(result.getOp())) {
          return new LitBoolean(timeLeft.isBefore(timeRight)).mergeOriginalInput(result);
        } else if ("".equals(result.getOp())) {
          return new LitBoolean(timeLeft.isAfter(timeRight)).mergeOriginalInput(result);
        } else if (decryptString(1165, 10268).equals(result.getOp())) {
          // The inclusive forms are built as strictly-before-or-equal, which gives the same answer
          // as not isAfter.
          return new LitBoolean(timeLeft.isBefore(timeRight) || timeLeft.equals(timeRight)).mergeOriginalInput(result);
        } else if (decryptString(1166, -7059).equals(result.getOp())) {
          return new LitBoolean(timeLeft.isAfter(timeRight) || timeLeft.equals(timeRight)).mergeOriginalInput(result);
        }
    } else if (!(left instanceof LitTime || right instanceof LitTime) &&
        (left instanceof LitTemporal && right instanceof LitTemporal)) {
      ZonedDateTime zonedDateTimeLeft = DateTimeUtil.getZonedDateTime((LitTemporal)left);
      ZonedDateTime zonedDateTimeRight = DateTimeUtil.getZonedDateTime((LitTemporal)right);

      if ("".equals(result.getOp())) {
        return new LitBoolean(zonedDateTimeLeft.isBefore(zonedDateTimeRight)).mergeOriginalInput(result);
      } else if ("".equals(result.getOp())) {
        return new LitBoolean(zonedDateTimeLeft.isAfter(zonedDateTimeRight)).mergeOriginalInput(result);
      } else if (decryptString(1165, 10268).equals(result.getOp())) {
        return new LitBoolean(zonedDateTimeLeft.isBefore(zonedDateTimeRight) ||
            zonedDateTimeLeft.equals(zonedDateTimeRight)).mergeOriginalInput(result);
      } else if (decryptString(1166, -7059).equals(result.getOp())) {
        return new LitBoolean(zonedDateTimeLeft.isAfter(zonedDateTimeRight) ||
            zonedDateTimeLeft.equals(zonedDateTimeRight)).mergeOriginalInput(result);
      }
    } else if (left instanceof LitString && right instanceof LitString) {
      String strLeft = ((LitString)left).getValue();
      String strRight = ((LitString)right).getValue();

      if ("".equals(result.getOp())) {
        return new LitBoolean(strLeft.compareTo(strRight) < 0).mergeOriginalInput(result);
      } else if ("".equals(result.getOp())) {
        return new LitBoolean(strLeft.compareTo(strRight) > 0).mergeOriginalInput(result);
      } else if (decryptString(1165, 10268).equals(result.getOp())) {
        return new LitBoolean(strLeft.compareTo(strRight) < 0 || strLeft.equals(strRight)).mergeOriginalInput(result);
      } else if (decryptString(1166, -7059).equals(result.getOp())) {
        return new LitBoolean(strLeft.compareTo(strRight) > 0 || strLeft.equals(strRight)).mergeOriginalInput(result);
      }
    }

    return result;
  }

  @Override
  public QueryNode visit(final And node) {
    // A boolean literal on one side settles or drops out: FALSE absorbs the conjunction, TRUE
    // leaves the other operand, so col = 1 AND TRUE becomes col = 1.
    And result = (And)super.visit(node);

    // The left side is checked first, so TRUE AND FALSE returns the right operand FALSE; the
    // returned node is the operand itself, without merging the And's original input.
    if (result.getLeft() instanceof LitBoolean) {
      LitBoolean literal = (LitBoolean)result.getLeft();

      if (!literal.getValue()) {
        return literal;
      }

      return result.getRight();
    }

    if (result.getRight() instanceof LitBoolean) {
      LitBoolean literal = (LitBoolean)result.getRight();

      if (!literal.getValue()) {
        return literal;
      }

      return result.getLeft();
    }

    return result;
  }

  @Override
  public QueryNode visit(final Or node) {
    // Mirror of And: TRUE absorbs the disjunction and FALSE leaves the other operand, so FALSE OR
    // col = 1 becomes col = 1.
    Or result = (Or)super.visit(node);

    if (result.getLeft() instanceof LitBoolean) {
      LitBoolean literal = (LitBoolean)result.getLeft();

      if (literal.getValue()) {
        return literal;
      }

      return result.getRight();
    }

    if (result.getRight() instanceof LitBoolean) {
      LitBoolean literal = (LitBoolean)result.getRight();

      if (literal.getValue()) {
        return literal;
      }

      return result.getLeft();
    }

    return result;
  }

  @Override
  public QueryNode visit(final com.esri.standardsql.query.expression.Math node) {
    // The type is fully qualified so it is not confused with java.lang.Math, which is visible by
    // its simple name.
    com.esri.standardsql.query.expression.Math result = (com.esri.standardsql.query.expression.Math)super.visit(node);

    // temporal operations
    Expression left = result.getLeft();
    Expression right = result.getRight();

    if (!(left instanceof Literal) || !(right instanceof Literal)) {
      return result;
    }

    // Temporal arithmetic applies when the op is one of the two listed strings and the left side
    // is a date, time or timestamp literal; the right side must be an interval or a number.
    if (Util.in(result.getOp(), new String[] {"", ""}) && left instanceof LitTemporal) {
      LitTemporal temporal = (LitTemporal)left;
      Duration interval;

      if (right instanceof LitInterval) {
        interval = ((LitInterval)right).getValue();

        // With current-date resolution off, arithmetic on a now-based value is left in the tree
        // unfolded.
        if (!resolveCurrentDatesAndTimes && temporal.isNow()) {
          return result;
        }
      } else if (right instanceof LitNumber) {
        // A plain number is converted to a Duration by DateTimeUtil before it is applied.
        interval = DateTimeUtil.getInterval(((LitNumber)right).getValue());

        if (!resolveCurrentDatesAndTimes && temporal.isNow()) {
          // The node is still rewritten so its right side holds the converted interval instead of
          // the raw number.
          result.setRight(new LitInterval(interval));

          return result;
        }
      } else {
        return result;
      }

      if (left instanceof LitTimestamp) {
        Instant leftValue = ((LitTimestamp)left).getValue();

        // The first op string selects subtraction; the other op that passed the check above adds.
        if (result.getOp().equals("")) {
          return new LitTimestamp(leftValue.minus(interval), false).mergeOriginalInput(result);
        } else {
          return new LitTimestamp(leftValue.plus(interval), false).mergeOriginalInput(result);
        }
      } else if (left instanceof LitDate) {
        LocalDate leftValue = ((LitDate)left).getValue();

        // truncatedTo(DAYS) keeps whole 24-hour units: 36 hours leaves a 12-hour remainder, so the
        // date is promoted to a TIMESTAMP at UTC midnight shifted by 36 hours, while 48 hours
        // leaves zero and the result stays a date moved by 2 days.
        Duration intInDays = interval.truncatedTo(ChronoUnit.DAYS);

        /* LocalDate does not work with day-time intervals, so first check if we can
           simply apply days. If the interval isn't a day multiple fully convert to a timestamp. */

        if (!interval.minus(intInDays).equals(Duration.ZERO)) {
          // UTC midnight is the anchor, so the promoted value does not depend on the JVM's default
          // time zone.
          Instant leftInstant = leftValue.atStartOfDay(ZoneOffset.UTC).toInstant();

          if (result.getOp().equals("")) {
            return new LitTimestamp(leftInstant.minus(interval), false).mergeOriginalInput(result);
          } else {
            return new LitTimestamp(leftInstant.plus(interval), false).mergeOriginalInput(result);
          }
        }

        if (result.getOp().equals("")) {
          // Reached only for whole-day intervals, so toDays loses nothing.
          return new LitDate(leftValue.minus(interval.toDays(), ChronoUnit.DAYS), false).mergeOriginalInput(result);
        } else {
          return new LitDate(leftValue.plus(interval.toDays(), ChronoUnit.DAYS), false).mergeOriginalInput(result);
        }
      } else if (left instanceof LitTime) {
        // LocalTime arithmetic wraps around midnight: 23:00 plus two hours gives 01:00, with no
        // day carried over.
        LocalTime leftValue = ((LitTime)left).getValue();

        if (result.getOp().equals("")) {
          return new LitTime(leftValue.minus(interval), false).mergeOriginalInput(result);
        } else {
          return new LitTime(leftValue.plus(interval), false).mergeOriginalInput(result);
        }
      }

      // A temporal literal of some other subtype is returned unfolded.
      return result;
    }

    if (!(left instanceof LitNumber) || !(right instanceof LitNumber)) {
      // numeric operations only
      return result;
    }

    BigDecimal numLeft = ((LitNumber)left).getValue();
    BigDecimal numRight = ((LitNumber)right).getValue();

    // Addition and subtraction are exact; division and multiplication round to DECIMAL64, which is
    // 16 significant digits with half-even rounding, so 1 divided by 3 gives 0.3333333333333333.
    if ("".equals(result.getOp())) {
      return new LitNumber(numLeft.subtract(numRight)).mergeOriginalInput(result);
    } else if ("".equals(result.getOp())) {
      return new LitNumber(numLeft.add(numRight)).mergeOriginalInput(result);
    } else if ("".equals(result.getOp())) {
      // A zero divisor makes BigDecimal throw ArithmeticException, which evaluateLiterals reports
      // as a general error.
      return new LitNumber(numLeft.divide(numRight, MathContext.DECIMAL64)).mergeOriginalInput(result);
    } else if ("".equals(result.getOp())) {
      return new LitNumber(numLeft.multiply(numRight, MathContext.DECIMAL64)).mergeOriginalInput(result);
    }

    return result;
  }

  @Override
  public QueryNode visit(final Unary node) {
    // Only a numeric literal operand folds; any other unary expression is returned as regenerated.
    Unary result = (Unary)super.visit(node);

    // UNARY evaluation
    if (!(result.getExpression() instanceof LitNumber)) {
      return result;
    }
    
    LitNumber num = (LitNumber)result.getExpression();
    BigDecimal value = num.getValue();
    
    // Only the matching op negates; any other op keeps the value and still wraps it in a fresh
    // literal.
    if ("".equals(result.getOp())) {
      value = value.negate();
    }
    
    return new LitNumber(value).mergeOriginalInput(result);
  }

  @Override
  public QueryNode visit(final ConcatOp node) {
    // Two string literals are joined into one; any operand that is not a LitString leaves the node
    // unfolded.
    ConcatOp result = (ConcatOp)super.visit(node);

    // the visitor already processes subnodes so we can be lazy in assuming literal strings
    Expression left = result.getLeft();
    Expression right = result.getRight();

    if (!(left instanceof LitString) || !(right instanceof LitString)) {
      return result;
    }

    return new LitString(((LitString)left).getValue() + (((LitString)right).getValue()), false).mergeOriginalInput(result);
  }
  
  @Override
  public QueryNode visit(final Lower node) {
    // Adds no folding of its own beyond what the regenerator does.
    return super.visit(node);
  }
  
  @Override
  public QueryNode visit(final Upper node) {
    // Adds no folding of its own beyond what the regenerator does.
    return super.visit(node);
  }
  
  @Override
  public QueryNode visit(final IsNull node) {
    IsNull expression = (IsNull)super.visit(node);

    if (expression.getExpression() instanceof LitNull) {
      // NULL IS NULL is always true, NULL IS NOT NULL always false
      return new LitBoolean(!expression.isNot()).mergeOriginalInput(expression);
    }

    // handle all other is null aka literal cases
    // literals can never be null unless they REALLY are NULL
    if (expression.isLiteral()) {
      // For any other literal operand, IS NULL folds to FALSE and IS NOT NULL to TRUE.
      return new LitBoolean(expression.isNot()).mergeOriginalInput(expression);
    }

    // Non-literal operands cannot be decided here and stay as an IS NULL test.
    return expression;
  }

  // removes the character mask of one packed string table chunk
  private static String unmask(String chunk) {
    // Each char is XORed with a key that repeats every seven positions, taken from maskKey.
    char[] chars = chunk.toCharArray();
    int i = 0;

    // The do-while reads index 0 before testing the length, so the chunk must not be empty or this
    // throws.
    do {
      chars[i] = (char)(chars[i] ^ maskKey(i % 7));
      i++;
    } while (i < chars.length);

    // Interning lets equal entries share one String instance.
    return new String(chars).intern();
  }

  /**
   * Positions 0 to 5 have their own keys; position 6 takes the default.
   */
  private static int maskKey(int position) {
    switch (position) {
      case 0: return 39;
      case 1: return 101;
      case 2: return 24;
      case 3: return 12;
      case 4: return 120;
      case 5: return 37;
      default: return 90;
    }
  }

  // decodes a string constant from the string table and caches it
  private static String decryptString(int id, int seed) {
    // Maps the caller's id to a table slot; the result must fall within the four-slot tables or
    // the lookup throws.
    int index = (id ^ 0x48e) & 0xffff;

    if (encryptedStrings[index] == null) {
      return "";
    }

    if (decryptedStrings[index] == null) {
      char[] chars = encryptedStrings[index].toCharArray();
      // The first char's low byte picks a base key from decryptKey, and that key is subtracted
      // from each byte of the seed.
      int key = decryptKey(chars[0] & 0xff);

      // The low seed byte starts the key for even positions; adding 256 to a negative keeps it in
      // 0 to 255, so a low byte of 10 with a base key of 30 gives 10 - 30 + 256 = 236.
      int evenKey = (seed & 0xff) - key;
      if (evenKey < 0) {
        evenKey += 256;
      }

      // The second seed byte, taken with an unsigned shift, starts the key for odd positions.
      int oddKey = ((seed & 0xffff) >>> 8) - key;
      if (oddKey < 0) {
        oddKey += 256;
      }

      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char)(chars[i] ^ evenKey);
          // Each key rotates its byte right by three and mixes in the char just produced, so every
          // char's key depends on the earlier chars of the same parity and the chars must be
          // processed in order.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char)(chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }

      // Cached so each slot is worked out only once per class load.
      decryptedStrings[index] = new String(chars).intern();
    }

    return decryptedStrings[index];
  }

  private static int decryptKey(int value) {
    // Only the low byte of a char is passed in, so every input falls within 0 to 255; 255 takes
    // the default.
    switch (value) {
      case 0: return 22;
      case 1: return 61;
      case 2: return 37;
      case 3: return 225;
      case 4: return 210;
      case 5: return 87;
      case 6: return 38;
      case 7: return 79;
      case 8: return 236;
      case 9: return 213;
      case 10: return 149;
      case 11: return 90;
      case 12: return 108;
      case 13: return 231;
      case 14: return 190;
      case 15: return 16;
      case 16: return 44;
      case 17: return 237;
      case 18: return 207;
      case 19: return 54;
      case 20: return 126;
      case 21: return 103;
      case 22: return 73;
      case 23: return 153;
      case 24: return 76;
      case 25: return 160;
      case 26: return 174;
      case 27: return 246;
      case 28: return 13;
      case 29: return 32;
      case 30: return 69;
      case 31: return 86;
      case 32: return 33;
      case 33: return 63;
      case 34: return 64;
      case 35: return 96;
      case 36: return 51;
      case 37: return 201;
      case 38: return 122;
      case 39: return 161;
      case 40: return 124;
      case 41: return 24;
      case 42: return 219;
      case 43: return 154;
      case 44: return 212;
      case 45: return 3;
      case 46: return 57;
      case 47: return 43;
      case 48: return 248;
      case 49: return 49;
      case 50: return 239;
      case 51: return 186;
      case 52: return 136;
      case 53: return 80;
      case 54: return 28;
      case 55: return 176;
      case 56: return 120;
      case 57: return 169;
      case 58: return 227;
      case 59: return 50;
      case 60: return 117;
      case 61: return 114;
      case 62: return 88;
      case 63: return 21;
      case 64: return 228;
      case 65: return 194;
      case 66: return 241;
      case 67: return 75;
      case 68: return 145;
      case 69: return 97;
      case 70: return 41;
      case 71: return 45;
      case 72: return 52;
      case 73: return 197;
      case 74: return 42;
      case 75: return 177;
      case 76: return 209;
      case 77: return 20;
      case 78: return 106;
      case 79: return 78;
      case 80: return 84;
      case 81: return 208;
      case 82: return 12;
      case 83: return 27;
      case 84: return 144;
      case 85: return 244;
      case 86: return 142;
      case 87: return 247;
      case 88: return 6;
      case 89: return 233;
      case 90: return 245;
      case 91: return 74;
      case 92: return 157;
      case 93: return 182;
      case 94: return 181;
      case 95: return 222;
      case 96: return 118;
      case 97: return 242;
      case 98: return 167;
      case 99: return 68;
      case 100: return 2;
      case 101: return 195;
      case 102: return 132;
      case 103: return 164;
      case 104: return 110;
      case 105: return 168;
      case 106: return 62;
      case 107: return 214;
      case 108: return 10;
      case 109: return 116;
      case 110: return 82;
      case 111: return 191;
      case 112: return 220;
      case 113: return 232;
      case 114: return 162;
      case 115: return 55;
      case 116: return 173;
      case 117: return 183;
      case 118: return 152;
      case 119: return 9;
      case 120: return 26;
      case 121: return 143;
      case 122: return 125;
      case 123: return 47;
      case 124: return 102;
      case 125: return 56;
      case 126: return 189;
      case 127: return 35;
      case 128: return 109;
      case 129: return 188;
      case 130: return 92;
      case 131: return 221;
      case 132: return 11;
      case 133: return 200;
      case 134: return 175;
      case 135: return 223;
      case 136: return 113;
      case 137: return 98;
      case 138: return 148;
      case 139: return 71;
      case 140: return 155;
      case 141: return 192;
      case 142: return 198;
      case 143: return 65;
      case 144: return 252;
      case 145: return 131;
      case 146: return 193;
      case 147: return 8;
      case 148: return 158;
      case 149: return 134;
      case 150: return 29;
      case 151: return 46;
      case 152: return 121;
      case 153: return 165;
      case 154: return 17;
      case 155: return 150;
      case 156: return 112;
      case 157: return 199;
      case 158: return 250;
      case 159: return 107;
      case 160: return 48;
      case 161: return 4;
      case 162: return 226;
      case 163: return 70;
      case 164: return 187;
      case 165: return 66;
      case 166: return 172;
      case 167: return 31;
      case 168: return 91;
      case 169: return 240;
      case 170: return 105;
      case 171: return 163;
      case 172: return 89;
      case 173: return 178;
      case 174: return 206;
      case 175: return 135;
      case 176: return 99;
      case 177: return 0;
      case 178: return 230;
      case 179: return 123;
      case 180: return 138;
      case 181: return 216;
      case 182: return 235;
      case 183: return 15;
      case 184: return 58;
      case 185: return 59;
      case 186: return 7;
      case 187: return 166;
      case 188: return 184;
      case 189: return 139;
      case 190: return 133;
      case 191: return 238;
      case 192: return 204;
      case 193: return 234;
      case 194: return 156;
      case 195: return 101;
      case 196: return 81;
      case 197: return 180;
      case 198: return 130;
      case 199: return 14;
      case 200: return 39;
      case 201: return 203;
      case 202: return 253;
      case 203: return 215;
      case 204: return 83;
      case 205: return 119;
      case 206: return 30;
      case 207: return 141;
      case 208: return 196;
      case 209: return 211;
      case 210: return 249;
      case 211: return 217;
      case 212: return 23;
      case 213: return 53;
      case 214: return 77;
      case 215: return 127;
      case 216: return 115;
      case 217: return 128;
      case 218: return 34;
      case 219: return 170;
      case 220: return 111;
      case 221: return 104;
      case 222: return 251;
      case 223: return 218;
      case 224: return 60;
      case 225: return 5;
      case 226: return 224;
      case 227: return 85;
      case 228: return 72;
      case 229: return 95;
      case 230: return 67;
      case 231: return 19;
      case 232: return 18;
      case 233: return 179;
      case 234: return 229;
      case 235: return 151;
      case 236: return 146;
      case 237: return 25;
      case 238: return 147;
      case 239: return 202;
      case 240: return 1;
      case 241: return 137;
      case 242: return 40;
      case 243: return 100;
      case 244: return 159;
      case 245: return 36;
      case 246: return 254;
      case 247: return 255;
      case 248: return 243;
      case 249: return 129;
      case 250: return 94;
      case 251: return 140;
      case 252: return 185;
      case 253: return 205;
      case 254: return 171;
      default: return 93;
    }
  }

  /**
   * Builder for the LiteralEvaluatorBase
   */
  public static class Builder extends LiteralEvaluatorBuilder {
    @Override
    public LiteralEvaluator build() {
      // The builder passes itself to the constructor, which reads its current-date flag once.
      return new LiteralEvaluatorBase(this);
    }
  }

}
