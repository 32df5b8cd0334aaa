package com.ss.aris.open.pipes;

import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.pri.PRI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScriptTextTest {

    @Test
    public void instructionSplitsAtTheLastConnector() {
        // Only the last "->" divides pre from body. The rest splits on whitespace, so the double
        // space and the trailing space leave just "x" and "y".
        Instruction ins = new Instruction("a b->c->copy  x y ");
        assertEquals("a b->c", ins.pre);
        assertEquals("copy", ins.body);
        assertArrayEquals(new String[]{"x", "y"}, ins.params);
        assertTrue(new Instruction("").isBodyEmpty());
        assertTrue(new Instruction("help").isPreEmpty());
    }

    @Test
    public void priNeedsAOneWordHead() {
        // A space inside the head, a space before "://", or an empty head all make parse return
        // null.
        assertNull(PRI.parse("hello world"));
        assertNull(PRI.parse("see this://x"));
        assertNull(PRI.parse("://x"));
        PRI pri = PRI.parse("https://example.com/a");
        assertEquals("https", pri.head);
        assertEquals("example.com/a", pri.value);
        assertEquals(-1, pri.getId());
        assertEquals("", pri.getExecutable());
    }

    @Test
    public void priParametersSurviveSlashesAndEquals() {
        // Built and then parsed back: the executable keeps its own "://", slashes and "=" intact.
        String script = new PRI("pipe").addId(3).addExecutable("http://www.google.com/search?q=").toString();
        PRI pri = PRI.parse(script);
        assertEquals(3, pri.getId());
        assertEquals("http://www.google.com/search?q=", pri.getExecutable());
        assertEquals("com.whatsapp", PRI.parse("pipe://id=2/exe=com.whatsapp").getExecutable());
        // A missing parameter reads as null, while a missing executable reads as "".
        assertNull(pri.getParameter("title"));
    }
}
