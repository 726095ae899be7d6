/*
 * Token-kind constants for implementing types; the values skip 4, 8 and 14, so they are not
 * contiguous.
 */
package VelbeLix.operators;

public interface Layoutable {
   int TOKEN_IDENT=1;
   int TOKEN_NUMBER=2;
   int TOKEN_OPERATOR=3;
   int TOKEN_OPEN=5;
   int TOKEN_CLOSE=6;
   int TOKEN_SPACE=7;
   int TOKEN_COMMA=9;
   int TOKEN_FUNCTION=10;
   int TOKEN_SUB=11;
   int TOKEN_SUP=12;
   int TOKEN_FRAC=13;
   int TOKEN_ROOT=15;
   int TOKEN_END=16;
}
