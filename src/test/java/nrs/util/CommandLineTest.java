/*
 * Runs the postfix calculator and CSV parser entry points with real arguments and checks their
 * printed lines, using a helper that captures standard output in memory.
 */
package nrs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The two command-line programs, run as the README shows.
 */
public class CommandLineTest {

    /**
     * Restores System.out in the finally block so a throwing main cannot leave later tests writing
     * into this buffer; autoflush pushes each println into the buffer before it is read.
     */
    private static String run(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    public void postfixCalculatorPrintsResult() {
        String out = run(() -> PostfixCalculator.main(new String[] {"2", "3", "+", "4", "*"}));
        // 2 3 + gives 5, then 4 * gives 20, printed as a double.
        assertEquals("2 3 + 4 * = 20.0", out.trim());
        // a Math function that returns a whole number, not a double
        out = run(() -> PostfixCalculator.main(new String[] {"2.6", "round"}));
        assertEquals("2.6 round = 3.0", out.trim());
    }

    @Test
    public void csvParserPrintsValuesWithSpaceDelimiter() throws Exception {
        File csv = File.createTempFile("parser", ".csv");
        // The quotes keep "b c" as one field even though spaces split it from a.
        Files.write(csv.toPath(), "a \"b c\"\n".getBytes(StandardCharsets.UTF_8));
        String out = run(() -> CSVParser.main(new String[] {"-csv", csv.getPath(), "-f", "s"}));
        // Passing the output as the message shows what was printed when either field is missing.
        assertTrue(out, out.contains("field 0: 'a'") && out.contains("field 1: 'b c'"));
    }
}
