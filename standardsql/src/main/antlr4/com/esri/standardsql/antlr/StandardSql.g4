/*
 * Standard SQL grammar: statements, selection lists, expressions, names and ORDER BY lists.
 * Every rule, label and token here is the one that QueryGenerator and ValidatorBase read.
 */
grammar StandardSql;

options { caseInsensitive = true; }

@lexer::members {
    boolean insideQuotes;
}

// Entry rules

completeStatement : statement EOF ;
completeSelectionList : selectionList EOF ;
completeSelection : selection EOF ;
completeExpression : expression EOF ;
completeExpressionList : expressionList EOF ;
completeTable : table EOF ;
completeColumn : column EOF ;
completeOrderBy : orderBy EOF ;
completeOrderByList : orderByList EOF ;

// Statements and lists

statement
    : SELECT selectionList FROM table
      (WHERE whereClause=expression)?
      (GROUP BY groupBy=expressionList)?
      (HAVING having=expression)?
      (ORDER BY orderingBy=expressionList)?
    ;

selectionList : selection (COMMA selection)* ;

selection
    : ASTERISK
    | expression (AS? alias=quotableName)?
    ;

expressionList : expression (COMMA expression)* ;

orderByList : orderBy (COMMA orderBy)* ;

orderBy : expression order=(ASC | DESC)? ;

// Boolean level, highest precedence first

expression
    : expression_b                                                                          # nonBooleanExpression
    | left=expression op=(LT | LTE | GT | GTE) right=expression                             # comparisonExpression
    | left=expression op=(EQ | NEQ | NEQ2) right=expression                                 # equalsExpression
    | expression IS NOT? NULL                                                               # isNullExpression
    | testValue=expression NOT? IN LPAREN expressionList RPAREN                             # inExpression
    | testValue=expression NOT? BETWEEN left=expression_b AND right=expression_b            # betweenExpression
    | testValue=expression NOT? LIKE compareValue=expression (ESCAPE SQUOTED_STRING)?       # likeExpression
    | testValue=expression NOT? SIMILAR TO compareValue=expression (ESCAPE SQUOTED_STRING)? # similarExpression
    | NOT expression                                                                        # notExpression
    | left=expression op=AND right=expression                                               # logicalExpression
    | left=expression op=OR right=expression                                                # logicalExpression
    ;

// Value level; the constant comes first so that -5 is one literal

expression_b
    : literalValue                                                                          # constantExpression
    | op=(PLUS | MINUS) expression_b                                                        # unaryExpression
    | left=expression_b op=(ASTERISK | SLASH) right=expression_b                            # mathExpression
    | left=expression_b op=(PLUS | MINUS) right=expression_b                                # mathExpression
    | left=expression_b op=CONCAT_OP right=expression_b                                        # concatenationExpression
    | function                                                                              # functionCallExpression
    | column                                                                                # columnExpression
    | LPAREN expression RPAREN                                                              # parentheticExpression
    | CASE testValue=expression (WHEN expression THEN expression)+ (ELSE elseResult=expression)? END # caseExpression
    | CASE (WHEN expression THEN expression)+ (ELSE elseResult=expression)? END              # caseWhenExpression
    ;

function
    : AVG LPAREN expression RPAREN                                                          # avgFunction
    | COUNT LPAREN (ASTERISK | expression) RPAREN                                           # countFunction
    | MAX LPAREN expression RPAREN                                                          # maxFunction
    | MIN LPAREN expression RPAREN                                                          # minFunction
    | STDDEV LPAREN expression RPAREN                                                       # stddevFunction
    | STDDEV_POP LPAREN expression RPAREN                                                   # stddevPopFunction
    | STDDEV_SAMP LPAREN expression RPAREN                                                  # stddevSampFunction
    | SUM LPAREN expression RPAREN                                                          # sumFunction
    | VAR LPAREN expression RPAREN                                                          # varFunction
    | VAR_POP LPAREN expression RPAREN                                                      # varPopFunction
    | VAR_SAMP LPAREN expression RPAREN                                                     # varSampFunction
    | ACOS LPAREN expression RPAREN                                                         # acosFunction
    | ASIN LPAREN expression RPAREN                                                         # asinFunction
    | ATAN LPAREN expression RPAREN                                                         # atanFunction
    | COS LPAREN expression RPAREN                                                          # cosFunction
    | SIN LPAREN expression RPAREN                                                          # sinFunction
    | TAN LPAREN expression RPAREN                                                          # tanFunction
    | COSH LPAREN expression RPAREN                                                         # coshFunction
    | SINH LPAREN expression RPAREN                                                         # sinhFunction
    | TANH LPAREN expression RPAREN                                                         # tanhFunction
    | ABS LPAREN expression RPAREN                                                          # absFunction
    | CEILING LPAREN expression RPAREN                                                      # ceilingFunction
    | FLOOR LPAREN expression RPAREN                                                        # floorFunction
    | LOG LPAREN expression RPAREN                                                          # logFunction
    | LOG10 LPAREN expression RPAREN                                                        # log10Function
    | SIGN LPAREN expression RPAREN                                                         # signFunction
    | MOD LPAREN expression COMMA expression RPAREN                                         # modFunction
    | POWER LPAREN expression COMMA expression RPAREN                                       # powerFunction
    | ROUND LPAREN expression COMMA expression RPAREN                                       # roundFunction
    | TRUNCATE LPAREN expression COMMA expression RPAREN                                    # truncateFunction
    | CHAR_LENGTH LPAREN expression RPAREN                                                  # charLengthFunction
    | LOWER LPAREN expression RPAREN                                                        # lowerFunction
    | UPPER LPAREN expression RPAREN                                                        # upperFunction
    | CONCAT LPAREN expression COMMA expression RPAREN                                      # concatFunction
    | CAST LPAREN expression AS dataType RPAREN                                             # castFunction
    | NULLIF LPAREN expression COMMA expression RPAREN                                      # nullIfFunction
    | COALESCE LPAREN expression (COMMA expression)* RPAREN                                 # coalesceFunction
    | EXTRACT LPAREN unit=(YEAR | MONTH | DAY | HOUR | MINUTE | SECOND) FROM expression RPAREN # extractFunction
    | POSITION LPAREN expression IN expression RPAREN                                       # positionFunction
    | SUBSTRING LPAREN expression FROM expression FOR expression RPAREN                     # substringFunction
    | TRIM LPAREN which=(BOTH | LEADING | TRAILING) expression FROM expression RPAREN      # trimFunction
    | functionName LPAREN (expression (COMMA expression)*)? RPAREN                          # incorrectParametersFunction
    | IDENTIFIER LPAREN (expression (COMMA expression)*)? RPAREN                            # otherFunction
    ;

// The known function words, for calls with a wrong number of arguments
functionName
    : AVG | COUNT | MAX | MIN | STDDEV | STDDEV_POP | STDDEV_SAMP | SUM | VAR | VAR_POP | VAR_SAMP
    | ACOS | ASIN | ATAN | COS | SIN | TAN | COSH | SINH | TANH | ABS | CEILING | FLOOR | LOG | LOG10
    | SIGN | MOD | POWER | ROUND | TRUNCATE | CHAR_LENGTH | LOWER | UPPER | CONCAT | NULLIF | COALESCE
    ;

dataType : (IDENTIFIER | DATE | TIME | TIMESTAMP) (LPAREN NUMBER (COMMA NUMBER)? RPAREN)? ;

// Literals

literalValue
    : signedNumericLiteral
    | stringLiteral
    | booleanLiteral
    | NULL
    | date
    | time
    | timestamp
    | intervalExpr
    ;

signedNumericLiteral : (PLUS | MINUS)? NUMBER ;

stringLiteral : SQUOTED_STRING | UNICODE_STRING ;

booleanLiteral : TRUE | FALSE ;

date : DATE SQUOTED_STRING | CURRENT_DATE ;

time : TIME SQUOTED_STRING | CURRENT_TIME ;

timestamp : TIMESTAMP SQUOTED_STRING | CURRENT_TIMESTAMP ;

intervalExpr : INTERVAL negative=MINUS? SQUOTED_STRING intervalDefinition ;

intervalDefinition : intervalUnit (TO intervalUnit)? ;

intervalUnit : DAY | HOUR | MINUTE | SECOND ;

// Names

column : (table DOT)? columnName=quotableName ;

table : ((catalogName=quotableName DOT)? schemaName=quotableName DOT)? tableName=quotableName ;

quotableName
    : DQUOTE quotedName=QUOTED_NAME DQUOTE
    | unquotedName=IDENTIFIER
    ;

// Lexer. The quotes of a quoted name are tokens of their own, so the name's text has no quotes
// while the token stream keeps the original input. QUOTED_NAME comes first: between the quotes of
// a name it wins over every other token.

QUOTED_NAME : { insideQuotes }? ( ~'"' | '""' )+ { setText(getText().replace("\"\"", "\"")); } ;
DQUOTE : '"' { insideQuotes = !insideQuotes; } ;

SELECT : 'SELECT' ;
FROM : 'FROM' ;
WHERE : 'WHERE' ;
GROUP : 'GROUP' ;
BY : 'BY' ;
HAVING : 'HAVING' ;
ORDER : 'ORDER' ;
ASC : 'ASC' ;
DESC : 'DESC' ;
AS : 'AS' ;
AND : 'AND' ;
OR : 'OR' ;
NOT : 'NOT' ;
IS : 'IS' ;
NULL : 'NULL' ;
IN : 'IN' ;
BETWEEN : 'BETWEEN' ;
LIKE : 'LIKE' ;
SIMILAR : 'SIMILAR' ;
TO : 'TO' ;
ESCAPE : 'ESCAPE' ;
CASE : 'CASE' ;
WHEN : 'WHEN' ;
THEN : 'THEN' ;
ELSE : 'ELSE' ;
END : 'END' ;
TRUE : 'TRUE' ;
FALSE : 'FALSE' ;
DATE : 'DATE' ;
TIME : 'TIME' ;
TIMESTAMP : 'TIMESTAMP' ;
CURRENT_DATE : 'CURRENT_DATE' ;
CURRENT_TIME : 'CURRENT_TIME' ;
CURRENT_TIMESTAMP : 'CURRENT_TIMESTAMP' ;
INTERVAL : 'INTERVAL' ;
YEAR : 'YEAR' ;
MONTH : 'MONTH' ;
DAY : 'DAY' ;
HOUR : 'HOUR' ;
MINUTE : 'MINUTE' ;
SECOND : 'SECOND' ;
BOTH : 'BOTH' ;
LEADING : 'LEADING' ;
TRAILING : 'TRAILING' ;
FOR : 'FOR' ;

AVG : 'AVG' ;
COUNT : 'COUNT' ;
MAX : 'MAX' ;
MIN : 'MIN' ;
STDDEV : 'STDDEV' ;
STDDEV_POP : 'STDDEV_POP' ;
STDDEV_SAMP : 'STDDEV_SAMP' ;
SUM : 'SUM' ;
VAR : 'VAR' ;
VAR_POP : 'VAR_POP' ;
VAR_SAMP : 'VAR_SAMP' ;
ACOS : 'ACOS' ;
ASIN : 'ASIN' ;
ATAN : 'ATAN' ;
COS : 'COS' ;
SIN : 'SIN' ;
TAN : 'TAN' ;
COSH : 'COSH' ;
SINH : 'SINH' ;
TANH : 'TANH' ;
ABS : 'ABS' ;
CEILING : 'CEILING' ;
FLOOR : 'FLOOR' ;
LOG : 'LOG' ;
LOG10 : 'LOG10' ;
SIGN : 'SIGN' ;
MOD : 'MOD' ;
POWER : 'POWER' ;
ROUND : 'ROUND' ;
TRUNCATE : 'TRUNCATE' ;
CHAR_LENGTH : 'CHAR_LENGTH' ;
LOWER : 'LOWER' ;
UPPER : 'UPPER' ;
CONCAT : 'CONCAT' ;
CAST : 'CAST' ;
NULLIF : 'NULLIF' ;
COALESCE : 'COALESCE' ;
EXTRACT : 'EXTRACT' ;
POSITION : 'POSITION' ;
SUBSTRING : 'SUBSTRING' ;
TRIM : 'TRIM' ;

EQ : '=' ;
NEQ : '<>' ;
NEQ2 : '!=' ;
LT : '<' ;
LTE : '<=' ;
GT : '>' ;
GTE : '>=' ;
PLUS : '+' ;
MINUS : '-' ;
ASTERISK : '*' ;
SLASH : '/' ;
CONCAT_OP : '||' ;
LPAREN : '(' ;
RPAREN : ')' ;
COMMA : ',' ;
DOT : '.' ;

UNICODE_STRING : 'N' '\'' ( ~'\'' | '\'\'' )* '\'' ;
SQUOTED_STRING : '\'' ( ~'\'' | '\'\'' )* '\'' ;
NUMBER : [0-9]+ ( '.' [0-9]* )? ( 'E' [+-]? [0-9]+ )? | '.' [0-9]+ ( 'E' [+-]? [0-9]+ )? ;
IDENTIFIER : [A-Z_] [A-Z_0-9]* ;

WS : [ \t\r\n]+ -> channel(HIDDEN) ;
