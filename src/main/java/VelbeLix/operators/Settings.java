/*
 * Shared constants: mode values 0–2, version strings, empty text, a token key and a flag.
 */
package VelbeLix.operators;

public interface Settings {
   int MODE_NONE=0;
   int MODE_BYTE=1;
   int MODE_INFIX=2;

   String MIN_VERSION="3.5";
   String EMPTY_TEXT="";
   String DEFAULT_VERSION="1.0";
   String TOKEN_KEY="b8";
   boolean ENABLED=true;
}
