/*
 * Checks that MacroProcessor, built from a reader of \define lines, expands macro calls in a
 * string. It substitutes arguments, expands macros found inside bodies in turn, reads a two-digit
 * parameter number whole, stops runaway self-calls at a recursion limit and rejects a call without
 * a braced argument. Each test builds its own processor, so no definitions carry between tests.
 */
package VelbeLix.macro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import org.junit.jupiter.api.Test;

class MacroProcessorTest {

    @Test
    void expandsArgumentsAndMacrosInsideBodies() throws Exception {
        MacroProcessor macros = new MacroProcessor(new StringReader(
                "\\define{\\sq}[1]{#1^2}\n\\define{\\pair}[2]{(#1,#2)}\n\\define{\\half}{\\frac{1}{2}}"));
        // \sq{x} gives x^2 and \half gives \frac{1}{2}, which \pair wraps as (x^2,\frac{1}{2});
        // \alpha has no definition and passes through unchanged.
        assertEquals("(x^2,\\frac{1}{2}) + \\alpha",
                macros.expand("\\pair{\\sq{x}}{\\half} + \\alpha"));
    }

    @Test
    void theTenthArgumentIsNotTheFirstFollowedByZero() throws Exception {
        MacroProcessor macros = new MacroProcessor(new StringReader("\\define{\\ten}[10]{#10#1}"));
        // If #10 were read as #1 then 0, the result would begin "a0"; the expected "ja" shows #10
        // takes the tenth argument j, then #1 gives a.
        assertEquals("ja", macros.expand("\\ten{a}{b}{c}{d}{e}{f}{g}{h}{i}{j}"));
    }

    @Test
    void selfCallingMacroHitsTheRecursionLimit() {
        MacroProcessor macros = new MacroProcessor(new StringReader("\\define{\\loop}{a\\loop}"));
        // \loop expands to a\loop without end, so expansion must stop with exactly this message.
        Exception e = assertThrows(Exception.class, () -> macros.expand("\\loop"));
        assertEquals("recursion limit reached in macro expansion", e.getMessage());
    }

    @Test
    void callWithoutBracedArgumentIsAnError() {
        MacroProcessor macros = new MacroProcessor(new StringReader("\\define{\\sq}[1]{#1^2}"));
        // \sq needs its one argument in braces; a bare x after a space is expected to throw.
        assertThrows(Exception.class, () -> macros.expand("\\sq x"));
    }
}
