package com.esri.standardsql.query;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenStream;

/**
 * Base class of the query elements.
 * <p>
 * A query element may keep the token stream it was parsed from, along with its
 * start and stop tokens, so that its original input text can be recovered.
 * </p>
 */
public abstract class QueryNode
{
    public static boolean flag;

    public static int hashCounter;

    /**
     * Interpreted lexical string used for error messages.
     */
    protected TokenStream originalInput;

    /**
     * Start and stop token of lexical string
     */
    Token startToken, stopToken;

    /**
     * Accept a visitor apply visit logic to this query element.
     *
     * @param helper the visitor object used to apply a double dispatch call
     * @param <T>    the return type of the visitor's visit(...) method.
     * @return the result of visit(this)
     */
    public abstract <T> T accept(QueryVisitor<T> helper);

    @Override
    public abstract boolean equals(Object otherObj);

    @Override
    public abstract int hashCode();

    /**
     * Merge the original input of another query node into this query node,
     * widening the start and stop tokens to cover both nodes.
     * Nothing is merged when the two nodes come from different inputs.
     *
     * @param otherNode node with potentially better query inputs
     * @return this, just to chain with other calls
     */
    public QueryNode mergeOriginalInput(QueryNode otherNode)
    {
        if (otherNode != null && otherNode.originalInput != null)
        {
            // Inputs are compared by reference. A node already tied to a different stream is left
            // untouched.
            if (otherNode.originalInput != originalInput && originalInput != null)
            {
                return this;
            }

            // A node with no input of its own adopts the other node's stream.
            if (originalInput == null)
            {
                originalInput = otherNode.originalInput;
            }

            // When the other node has an input, setOriginalInput guarantees its start and stop
            // tokens are non-null. Example: spans 10-14 and 3-8 merge to start at 3.
            if (startToken == null || otherNode.startToken.getStartIndex() < startToken.getStartIndex())
            {
                startToken = otherNode.startToken;
            }

            // Continuing the example, the stop widens to the larger stop index, so the merged span
            // is 3-14.
            if (stopToken == null || otherNode.stopToken.getStopIndex() > stopToken.getStopIndex())
            {
                stopToken = otherNode.stopToken;
            }
        }

        return this;
    }

    /**
     * Set the original input values to the element. When an input is given,
     * both the start and the stop token must be given too.
     *
     * @param theOriginalInput input query string
     * @param theStartToken    start token in the string that this function represents
     * @param theStopToken     stop token in the string that this function represents
     */
    public void setOriginalInput(TokenStream theOriginalInput, Token theStartToken, Token theStopToken)
    {
        // An input requires both tokens, so getOriginalInput and mergeOriginalInput can use them
        // whenever an input is set. A null input with tokens is allowed.
        if (theOriginalInput != null && (theStartToken == null || theStopToken == null))
        {
            throw new NullPointerException();
        }
        originalInput = theOriginalInput;
        startToken = theStartToken;
        stopToken = theStopToken;
    }

    /**
     * Get the original input text between the start and stop tokens.
     *
     * @return string associated with processed element, or null if there is no original input
     */
    public String getOriginalInput()
    {
        if (originalInput == null)
            return null;

        // Both tokens are non-null here, since setOriginalInput refused an input without them.
        return originalInput.getText(startToken, stopToken);
    }
}
