import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The message flag rules the read window rests on, from a header line as the server sends it. */
public class MsgHeaderInfoTest {

    private msgHeaderInfo header(String flags, String attname, String history) {
        // Arguments: id, from, to, history, attachment name, date, time, flags, topic.
        return new msgHeaderInfo("1001", "alice", "bob", history, attname, "12/01/26", "09:30", flags, "Topic");
    }

    @Test
    public void flagsGiveExemptApprovalAndSenderRights() {
        msgHeaderInfo plain = header("0", "(none)", "(none)");
        assertFalse(plain.isExempt());
        assertFalse(plain.senderNoDel());
        assertFalse(plain.senderNoMod());
        assertFalse(plain.hasAttachment());
        assertFalse(plain.isHistory());

        // EXEMPT | FILATT | NODEL | NOMOD, attachment not approved (FILAPV clear)
        msgHeaderInfo all = header("" + (0x2 | 0x40 | 0x100 | 0x200), "photo.gif", "Forwarded from Files");
        assertTrue(all.isExempt());
        assertTrue(all.senderNoDel());
        assertTrue(all.senderNoMod());
        assertTrue(all.hasAttachment());
        assertTrue(all.needsApproval());
        // Any history text other than "(none)" counts as history here.
        assertTrue(all.isHistory());

        // 0x40 | 0x80 = 192: an approved attachment needs no approval.
        assertFalse(header("" + (0x40 | 0x80), "photo.gif", "(none)").needsApproval());
    }
}
