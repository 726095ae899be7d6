package VelbeLix.ui;

/**
 * Accepts only strings of digits with at most one decimal point and throws NumberFormatException
 * otherwise. For example, "3.14" and ".5" pass, while "1.2.3", "-5" and null fail.
 */
public class NumberValidator {

    static String DIGITS = "1234567890";
    
    public static void checkNumeric(String rawString) throws NumberFormatException {
        boolean seenDecimal = false;
        
        if (rawString == null) {
            throw new NumberFormatException();
        }
        
        for(int i = 0; i < rawString.length(); ++i) {
            char c = rawString.charAt(i);
            if (DIGITS.indexOf(c) == -1) {
                if (c == '.' && !seenDecimal) {
                seenDecimal = true;
                } else {
                throw new NumberFormatException();
                }
            }
        }

    }
}
