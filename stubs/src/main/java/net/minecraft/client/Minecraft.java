// Stand-in of the host API (Minecraft 1.20.1 / Forge 47): the client singleton, plus the console host's client actions.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.IEventBus;

public class Minecraft {
    private static final Minecraft instance = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();

    private Minecraft() {
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public Window m_91268_() {
        return window;
    }

    public ClientPacketListener m_91403_() {
        return f_91074_ == null ? null : f_91074_.f_108617_;
    }

    /** setScreen: the old screen is told it is removed; a new one is sized and initialised. */
    public void m_91152_(Screen screen) {
        // Null only closes the screen here; the game opens the title screen when no level is
        // loaded, or the death screen for a dead player.
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.init(this, Window.GUI_WIDTH, Window.GUI_HEIGHT);
    }

    // ------------------------------------------------------------------
    // Plumbing for the console host
    // ------------------------------------------------------------------

    /** Fires RegisterKeyMappingsEvent on the mod bus; the mappings registered there answer pressKey. */
    public void registerKeyMappings(IEventBus modBus) {
        modBus.post(new RegisterKeyMappingsEvent());
    }

    /** Renders the open screen once and lists its title, the text drawn, its widgets, then the hidden ones by label. */
    public String describeScreen() {
        Screen s = f_91080_;
        if (s == null) return "(no screen open)";
        GuiGraphics g = new GuiGraphics();
        String error = renderOnce(s, g);
        String title = s.m_96636_() == null ? "" : s.m_96636_().getString();
        StringBuilder out = new StringBuilder("== ").append(title).append(" ==\n");
        String prev = title;
        for (String t : g.texts()) {
            if (t.isBlank() || t.equals(prev)) continue;
            out.append("  ").append(t).append('\n');
            prev = t;
        }
        List<String> hidden = new ArrayList<>();
        for (GuiEventListener child : s.m_6702_()) {
            if (child instanceof AbstractWidget w && !w.f_93624_) {
                hidden.add(w.m_6035_() == null ? "?" : w.m_6035_().getString());
            } else if (child instanceof AbstractWidget w) {
                out.append(w.describe()).append('\n');
            } else if (child instanceof AbstractSelectionList<?> list) {
                out.append(list.describe()).append('\n');
                for (AbstractSelectionList.Entry<?> e : list.m_6702_()) out.append("    [row] ").append(rowText(e)).append('\n');
            }
        }
        if (!hidden.isEmpty()) out.append("(hidden: ").append(String.join(", ", hidden)).append(")\n");
        if (error != null) out.append("! render failed: ").append(error).append('\n');
        return out.toString().stripTrailing();
    }

    /**
     * Clicks the first visible, active button whose label equals {@code label} (ignoring case), at the middle of
     * the button, through the screen's own mouse handling; else the edit box of that label (it takes the focus);
     * else the middle of the text drawn on the screen that equals it, or of the picture whose file name equals it
     * (an icon), as a player clicks what the screen draws; else, the same by a label that contains it: a button,
     * a list row, a text. Returns whether the button (or row) was pressed, or the screen took the click.
     */
    public boolean click(String label) {
        Screen s = f_91080_;
        if (s == null) return false;
        GuiGraphics drawn = new GuiGraphics();
        renderOnce(s, drawn); // layout done during render (positions, visibility) is up to date
        String want = label.trim();
        Button target = findButton(s, want, true, true);
        List<int[]> at = List.of();
        if (target == null) {
            for (GuiEventListener child : s.m_6702_()) {
                if (child instanceof EditBox e && e.f_93624_ && e.m_6035_() != null && e.m_6035_().getString().equalsIgnoreCase(want)) {
                    return s.m_6375_(e.m_252754_() + e.m_5711_() / 2.0, e.m_252907_() + e.m_93694_() / 2.0, 0);
                }
            }
            at = findDrawn(drawn, want, true);
            if (at.isEmpty()) target = findButton(s, want, true, false);
        }
        if (target == null && at.isEmpty()) {
            for (GuiEventListener child : new ArrayList<>(s.m_6702_())) {
                if (child instanceof AbstractSelectionList<?> list && clickRow(list, want)) return true;
            }
            Button off = findButton(s, want, false, false);
            if (off != null) {
                System.out.println("* button \"" + off.m_6035_().getString() + "\" is " + (off.f_93624_ ? "inactive" : "hidden"));
                return false;
            }
            at = findDrawn(drawn, want, false);
        }
        if (target == null) {
            // the same text may be drawn in several places (a node and a detail panel): the first place that takes the click
            for (int[] place : at) {
                // the middle of the part that lies inside the window, as a player clicks what is visible
                double mx = (Math.max(place[0], 0) + Math.min(place[0] + place[2], s.f_96543_)) / 2.0;
                double my = (Math.max(place[1], 0) + Math.min(place[1] + place[3], s.f_96544_)) / 2.0;
                boolean handled = s.m_6375_(mx, my, 0);
                if (f_91080_ == s) s.m_6348_(mx, my, 0);
                if (handled) return true;
            }
            return false;
        }
        int before = target.timesPressed();
        double mx = target.m_252754_() + target.m_5711_() / 2.0;
        double my = target.m_252907_() + target.m_93694_() / 2.0;
        boolean handled = s.m_6375_(mx, my, 0);
        if (f_91080_ == s) s.m_6348_(mx, my, 0);
        if (target.timesPressed() > before) return true;
        if (!handled) { // nothing at that point took the click (e.g. the button lies outside the window)
            // In the game a click that reaches no widget presses nothing; this host presses the
            // button anyway.
            target.press();
            return true;
        }
        return false;
    }

    /** The window is resized to a GUI-scaled WIDTH x HEIGHT; the open screen is laid out again, as on a resize in the game. */
    public void resizeWindow(int width, int height) {
        Window.GUI_WIDTH = width;
        Window.GUI_HEIGHT = height;
        // The game calls the screen's resize, which re-initialises by default; an overriding
        // resize is skipped here.
        if (f_91080_ != null) f_91080_.init(this, width, height);
    }

    /**
     * Turns the mouse wheel N notches (negative: down, as the game's wheel delta), one event a notch, with the mouse
     * over the middle of what {@code at} names (a button, a drawn text or picture, as for click), else over the
     * middle of the screen. Returns whether the screen took the wheel.
     */
    public boolean scroll(int notches, String at) {
        Screen s = f_91080_;
        if (s == null) return false;
        GuiGraphics drawn = new GuiGraphics();
        renderOnce(s, drawn);
        String want = at == null ? "" : at.trim();
        Button b = want.isEmpty() ? null : findButton(s, want, true, false);
        List<int[]> texts = want.isEmpty() ? List.of() : findDrawn(drawn, want, false);
        int[] place = b != null ? new int[] {b.m_252754_(), b.m_252907_(), b.m_5711_(), b.m_93694_()}
                : !texts.isEmpty() ? texts.get(0) : new int[] {0, 0, s.f_96543_, s.f_96544_};
        boolean taken = false;
        for (int i = 0; i < Math.abs(notches) && f_91080_ == s; i++) {
            if (i > 0) renderOnce(s, new GuiGraphics());
            taken |= s.m_6050_(place[0] + place[2] / 2.0, place[1] + place[3] / 2.0, Math.signum(notches));
        }
        return taken;
    }

    /** Types into the focused edit box, else the first visible one, one character at a time through the screen. */
    public void type(String text) {
        Screen s = f_91080_;
        if (s == null) {
            System.out.println("* no screen open");
            return;
        }
        EditBox box = s.getFocusedChild() instanceof EditBox e && e.f_93624_ ? e : null;
        for (GuiEventListener child : s.m_6702_()) {
            if (box == null && child instanceof EditBox e && e.f_93624_) box = e;
        }
        if (box == null) {
            System.out.println("* no edit box on this screen");
            return;
        }
        s.setFocusedChild(box);
        for (char c : text.toCharArray()) s.m_5534_(c, 0);
    }

    /** Closes the open screen the way Escape/close does (the screen's onClose). */
    public void closeScreen() {
        // Called even when shouldCloseOnEsc is false, where the game's Escape would leave the
        // screen open.
        if (f_91080_ != null) f_91080_.m_7379_();
    }

    /**
     * Presses a key: a registered key mapping by name, or a key by letter/name ("G", "escape", "enter", "backspace",
     * "left", "f1"...). With a screen open the key goes to the screen (as in the game, mappings are not clicked);
     * otherwise the key mappings bound to it are clicked once. Then InputEvent.Key is posted on the Forge bus.
     * False when the key is unknown, or no screen is open and no registered mapping uses it.
     */
    public boolean pressKey(String nameOrLetter) {
        String arg = nameOrLetter.trim();
        KeyMapping named = null;
        for (KeyMapping km : KeyMapping.registered()) {
            if (km.name().equalsIgnoreCase(arg)) {
                named = km;
                break;
            }
        }
        int code = named != null ? named.key() : keyCode(arg);
        if (code < 0) return false;
        boolean handled = false;
        if (f_91080_ != null) {
            f_91080_.m_7933_(code, 0, 0);
            handled = true;
        } else if (named != null) {
            named.click();
            handled = true;
        } else {
            for (KeyMapping km : KeyMapping.registered()) {
                if (km.key() == code) {
                    km.click();
                    handled = true;
                }
            }
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(code));
        return handled;
    }

    /** The tooltip of the item in the client player's main hand, as hovering it shows: its name, the item's lines, then ItemTooltipEvent's. */
    public String tooltip() {
        if (f_91074_ == null) return "(no client player)";
        ItemStack stack = f_91074_.m_21205_();
        if (stack.m_41619_()) return "(nothing in hand)";
        List<Component> lines = new ArrayList<>();
        lines.add(stack.m_41786_());
        stack.m_41720_().m_7373_(stack, f_91073_, lines, TooltipFlag.NORMAL);
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, lines));
        List<String> out = new ArrayList<>();
        for (Component line : lines) out.add(line.getString());
        return String.join("\n", out);
    }

    /** Renders the HUD overlays once (RenderGuiEvent.Post on the Forge bus) and returns the text drawn. */
    public String renderHud() {
        GuiGraphics g = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
        return String.join("\n", g.texts());
    }

    /** One client tick: the open screen ticks. */
    public void tick() {
        // The game's tick also runs the level, player, input and sounds; here only the screen
        // ticks.
        if (f_91080_ != null) f_91080_.m_86600_();
    }

    private static String renderOnce(Screen s, GuiGraphics g) {
        try {
            s.m_88315_(g, -1, -1, 0.0F);
            return null;
        } catch (RuntimeException e) {
            return e.toString();
        }
    }

    private static Button findButton(Screen s, String want, boolean clickable, boolean exact) {
        List<Button> buttons = new ArrayList<>();
        for (GuiEventListener child : s.m_6702_()) {
            if (child instanceof Button b && (b.f_93623_ && b.f_93624_) == clickable) buttons.add(b);
        }
        for (Button b : buttons) if (b.m_6035_().getString().equals(want)) return b;
        for (Button b : buttons) if (b.m_6035_().getString().equalsIgnoreCase(want)) return b;
        if (exact) return null;
        String lower = want.toLowerCase(Locale.ROOT);
        for (Button b : buttons) if (b.m_6035_().getString().toLowerCase(Locale.ROOT).contains(lower)) return b;
        return null;
    }

    /**
     * Where a text equal to {@code want}, else a picture so named, was drawn; or, not {@code exact}, a text
     * containing it. A text inside a filled box (a card, a list row) spans the smallest such box across, as a
     * player clicks the box.
     */
    /** Where the text (exact, or containing want) or the icon is drawn: each text widened to the smallest box drawn around it, then as drawn. */
    private static List<int[]> findDrawn(GuiGraphics g, String want, boolean exact) {
        List<String> texts = g.texts();
        List<int[]> out = new ArrayList<>();
        String lower = want.toLowerCase(Locale.ROOT);
        for (int i = 0; i < texts.size(); i++) {
            String t = texts.get(i).trim();
            if (exact ? t.equalsIgnoreCase(want) : t.toLowerCase(Locale.ROOT).contains(lower)) {
                out.add(inBox(g, g.place(i)));
                out.add(g.place(i));
            }
        }
        if (exact) {
            for (GuiGraphics.Picture p : g.pictures()) {
                String file = p.path().substring(p.path().lastIndexOf('/') + 1).replaceFirst("\\.png$", "");
                if (file.equalsIgnoreCase(want)) out.add(new int[] {p.x(), p.y(), p.w(), p.h()});
            }
        }
        return out;
    }

    private static int[] inBox(GuiGraphics g, int[] at) {
        double cx = at[0] + at[2] / 2.0;
        double cy = at[1] + at[3] / 2.0;
        int[] box = null;
        for (int[] f : g.fills()) {
            boolean inside = cx >= f[0] && cx < f[0] + f[2] && cy >= f[1] && cy < f[1] + f[3];
            if (inside && (box == null || (long) f[2] * f[3] < (long) box[2] * box[3])) box = f;
        }
        return box == null ? at : new int[] {box[0], at[1], box[2], at[3]};
    }

    private static <E extends AbstractSelectionList.Entry<E>> boolean clickRow(AbstractSelectionList<E> list, String want) {
        String lower = want.toLowerCase(Locale.ROOT);
        for (E e : new ArrayList<>(list.m_6702_())) {
            if (rowText(e).toLowerCase(Locale.ROOT).contains(lower)) return list.clickEntry(e);
        }
        return false;
    }

    private static String rowText(AbstractSelectionList.Entry<?> e) {
        String drawn = String.join("  ", e.rowText());
        if (drawn.isBlank() && e instanceof ObjectSelectionList.Entry<?> o && o.m_142172_() != null) {
            return o.m_142172_().getString();
        }
        return drawn;
    }

    private static int keyCode(String arg) {
        if (arg.length() == 1) {
            char c = Character.toUpperCase(arg.charAt(0));
            return (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "'`,-./;=[\\] ".indexOf(c) >= 0 ? c : -1;
        }
        String k = arg.toLowerCase(Locale.ROOT);
        if (k.matches("f([1-9]|1[0-2])")) return 289 + Integer.parseInt(k.substring(1));
        return switch (k) {
            case "escape", "esc" -> 256;
            case "enter", "return" -> 257;
            case "tab" -> 258;
            case "backspace" -> 259;
            case "delete" -> 261;
            case "right" -> 262;
            case "left" -> 263;
            case "down" -> 264;
            case "up" -> 265;
            case "home" -> 268;
            case "end" -> 269;
            case "space" -> 32;
            case "minus" -> 45;
            case "equal", "plus" -> 61;
            default -> -1;
        };
    }
}
