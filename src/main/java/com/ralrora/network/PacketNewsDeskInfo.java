/*
 * Carries a news desk snapshot to the client: permission flags, the mute flag, the player's active
 * draft with its body, a list of submitted drafts and a list of recent issues. encode and decode
 * must use the same field order, with each list prefixed by its size. On arrival the snapshot is
 * applied only when the open screen is the news desk screen.
 */
package com.ralrora.network;

import com.ralrora.client.gui.lore.NewsDeskScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PacketNewsDeskInfo {

    /**
     * Holds one summary row per submitted draft; status travels as plain text.
     */
    public record DraftLine(int id, String title, String author, String status, int lineCount) {}
    /**
     * Holds one row per recent issue; day travels as a long and the other numbers as ints.
     */
    public record IssueLine(int id, String title, String author, long day, int printedStock) {}

    private final boolean inTown;
    private final boolean canWrite;
    private final boolean canArchive;
    private final boolean canPrint;
    private final boolean canPublish;
    private final boolean muted;

    private final int activeDraftId;
    private final String activeDraftTitle;
    private final String activeDraftStatus;
    private final int activeDraftLines;
    private final String activeDraftReviewNote;
    private final List<String> activeDraftBody;

    private final List<DraftLine> submittedDrafts;
    private final List<IssueLine> recentIssues;

    public PacketNewsDeskInfo(boolean inTown,
                              boolean canWrite,
                              boolean canArchive,
                              boolean canPrint,
                              boolean canPublish,
                              boolean muted,
                              int activeDraftId,
                              String activeDraftTitle,
                              String activeDraftStatus,
                              int activeDraftLines,
                              String activeDraftReviewNote,
                              List<String> activeDraftBody,
                              List<DraftLine> submittedDrafts,
                              List<IssueLine> recentIssues) {
        this.inTown = inTown;
        this.canWrite = canWrite;
        this.canArchive = canArchive;
        this.canPrint = canPrint;
        this.canPublish = canPublish;
        this.muted = muted;
        this.activeDraftId = activeDraftId;
        // Null strings and lists become empty values, so encode can write these fields directly
        // and the getters never return null. The checks inside encode's loops cover null entries
        // within the lists.
        this.activeDraftTitle = activeDraftTitle == null ? "" : activeDraftTitle;
        this.activeDraftStatus = activeDraftStatus == null ? "" : activeDraftStatus;
        this.activeDraftLines = activeDraftLines;
        this.activeDraftReviewNote = activeDraftReviewNote == null ? "" : activeDraftReviewNote;
        this.activeDraftBody = activeDraftBody == null ? List.of() : activeDraftBody;
        this.submittedDrafts = submittedDrafts == null ? List.of() : submittedDrafts;
        this.recentIssues = recentIssues == null ? List.of() : recentIssues;
    }

    public boolean inTown() { return inTown; }
    public boolean canWrite() { return canWrite; }
    public boolean canArchive() { return canArchive; }
    public boolean canPrint() { return canPrint; }
    public boolean canPublish() { return canPublish; }
    public boolean muted() { return muted; }

    public int activeDraftId() { return activeDraftId; }
    public String activeDraftTitle() { return activeDraftTitle; }
    public String activeDraftStatus() { return activeDraftStatus; }
    public int activeDraftLines() { return activeDraftLines; }
    public String activeDraftReviewNote() { return activeDraftReviewNote; }
    public List<String> activeDraftBody() { return activeDraftBody; }

    public List<DraftLine> submittedDrafts() { return submittedDrafts; }
    public List<IssueLine> recentIssues() { return recentIssues; }

    public static void encode(PacketNewsDeskInfo msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.inTown);
        buf.writeBoolean(msg.canWrite);
        buf.writeBoolean(msg.canArchive);
        buf.writeBoolean(msg.canPrint);
        buf.writeBoolean(msg.canPublish);
        buf.writeBoolean(msg.muted);

        buf.writeInt(msg.activeDraftId);
        buf.m_130070_(msg.activeDraftTitle);
        buf.m_130070_(msg.activeDraftStatus);
        buf.writeInt(msg.activeDraftLines);
        buf.m_130070_(msg.activeDraftReviewNote);
        // Each list is written as an int count followed by its entries, and decode reads the count
        // first to know how many entries follow.
        buf.writeInt(msg.activeDraftBody.size());
        for (String line : msg.activeDraftBody) {
            buf.m_130070_(line == null ? "" : line);
        }

        buf.writeInt(msg.submittedDrafts.size());
        for (DraftLine line : msg.submittedDrafts) {
            buf.writeInt(line.id());
            buf.m_130070_(line.title() == null ? "" : line.title());
            buf.m_130070_(line.author() == null ? "" : line.author());
            buf.m_130070_(line.status() == null ? "" : line.status());
            buf.writeInt(line.lineCount());
        }

        buf.writeInt(msg.recentIssues.size());
        for (IssueLine line : msg.recentIssues) {
            buf.writeInt(line.id());
            buf.m_130070_(line.title() == null ? "" : line.title());
            buf.m_130070_(line.author() == null ? "" : line.author());
            buf.writeLong(line.day());
            buf.writeInt(line.printedStock());
        }
    }

    public static PacketNewsDeskInfo decode(FriendlyByteBuf buf) {
        boolean inTown = buf.readBoolean();
        boolean canWrite = buf.readBoolean();
        boolean canArchive = buf.readBoolean();
        boolean canPrint = buf.readBoolean();
        boolean canPublish = buf.readBoolean();
        boolean muted = buf.readBoolean();

        int activeDraftId = buf.readInt();
        String activeDraftTitle = buf.m_130277_();
        String activeDraftStatus = buf.m_130277_();
        int activeDraftLines = buf.readInt();
        String activeDraftReviewNote = buf.m_130277_();
        int bodyCount = buf.readInt();
        // A negative count would make the ArrayList constructor throw, so capacity is clamped to
        // 0. The loop then reads no entries.
        List<String> body = new ArrayList<>(Math.max(0, bodyCount));
        for (int i = 0; i < bodyCount; i++) {
            body.add(buf.m_130277_());
        }

        int draftCount = buf.readInt();
        List<DraftLine> drafts = new ArrayList<>(Math.max(0, draftCount));
        for (int i = 0; i < draftCount; i++) {
            // Java evaluates constructor arguments left to right, which matches the write order:
            // id, title, author, status, lineCount.
            drafts.add(new DraftLine(
                    buf.readInt(),
                    buf.m_130277_(),
                    buf.m_130277_(),
                    buf.m_130277_(),
                    buf.readInt()
            ));
        }

        int issueCount = buf.readInt();
        List<IssueLine> issues = new ArrayList<>(Math.max(0, issueCount));
        for (int i = 0; i < issueCount; i++) {
            // Arguments are read in the write order: id, title, author, day as a long, then
            // printedStock.
            issues.add(new IssueLine(
                    buf.readInt(),
                    buf.m_130277_(),
                    buf.m_130277_(),
                    buf.readLong(),
                    buf.readInt()
            ));
        }

        return new PacketNewsDeskInfo(
                inTown,
                canWrite,
                canArchive,
                canPrint,
                canPublish,
                muted,
                activeDraftId,
                activeDraftTitle,
                activeDraftStatus,
                activeDraftLines,
                activeDraftReviewNote,
                body,
                drafts,
                issues
        );
    }

    public static void handle(PacketNewsDeskInfo msg, Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier passed to DistExecutor keeps ClientHandler, and through it the
        // client screen class, from being loaded on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientHandler.apply(msg)
        ));
        ctx.get().setPacketHandled(true);
    }

    /**
     * Kept as a separate nested class so its client-only references are resolved only when apply
     * runs on the client.
     */
    private static final class ClientHandler {
        private static void apply(PacketNewsDeskInfo msg) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null) return;
            // If the player has closed the desk or switched to another screen, the snapshot is
            // ignored.
            if (!(mc.f_91080_ instanceof NewsDeskScreen screen)) return;
            screen.applyInfo(msg);
        }
    }
}
