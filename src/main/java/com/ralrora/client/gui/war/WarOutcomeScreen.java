/*
 * Shows the result of a finished war from a PacketWarOutcome: a framed panel with both sides, the
 * final score, a proportional score bar, winner and loser or a stalemate line, the reason and the
 * end time, plus Back and War Menu buttons. Result code 1 selects the winning title, sound and
 * texts, 2 the losing ones, and any other value a draw. m_7856_ places the buttons and starts the
 * result sound. Both buttons and m_7379_ stop that sound before switching screens. Back goes to
 * the parent screen when one was given, otherwise to a new WarScreen.
 */
package com.ralrora.client.gui.war;

import com.ralrora.client.gui.UiTheme;
import com.ralrora.client.gui.WarScreen;
import com.ralrora.network.PacketWarOutcome;
import com.ralrora.registry.ModSounds;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

public class WarOutcomeScreen extends Screen {
	/**
	 * Formats end times in the machine's default time zone, with a fixed locale so the output does
	 * not vary by language.
	 */
	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
			.withLocale(Locale.ROOT).withZone(ZoneId.systemDefault());
	private final PacketWarOutcome data;
	private final Screen parent;
	/**
	 * Holds the playing sound so stopMusic can stop it; null when nothing was started or it was
	 * already stopped.
	 */
	private SoundInstance music;
	/**
	 * Set on the first playMusic call so later calls to m_7856_ do not start the sound again.
	 */
	private boolean playedSound;

	public WarOutcomeScreen(PacketWarOutcome data, Screen parent) {
		super(Component.m_237113_("War Outcome"));
		this.data = data;
		this.parent = parent;
	}

	public static void open(PacketWarOutcome data) {
		open(data, null);
	}

	/**
	 * A null packet opens nothing; a null parent makes closing fall back to a new WarScreen.
	 */
	public static void open(PacketWarOutcome data, Screen parent) {
		if (data == null)
			return;
		Minecraft mc = Minecraft.m_91087_();
		if (mc != null)
			mc.m_91152_(new WarOutcomeScreen(data, parent));
	}

	@Override
	protected void m_7856_() {
		int buttonW = 140;
		int buttonH = 20;
		// Both buttons sit 34 pixels above the bottom edge, 8 pixels either side of centre; at
		// width 400 the left one spans 52 to 192 and the right one 208 to 348.
		int y = this.f_96544_ - 34;
		int xLeft = this.f_96543_ / 2 - buttonW - 8;
		int xRight = this.f_96543_ / 2 + 8;
		this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> this.m_7379_())
				.m_252794_(xLeft, y).m_253046_(buttonW, buttonH).m_253136_());
		this.m_142416_(Button.m_253074_(Component.m_237113_("War Menu"), b -> {
			this.stopMusic();
			Minecraft mc = Minecraft.m_91087_();
			if (mc != null)
				mc.m_91152_(new WarScreen());
		}).m_252794_(xRight, y).m_253046_(buttonW, buttonH).m_253136_());
		this.playMusic();
	}

	private void playMusic() {
		if (this.playedSound)
			return;
		// The flag is set before the checks, so a draw result or a missing Minecraft instance is
		// not retried on a later call.
		this.playedSound = true;
		SoundEvent event = this.selectSound();
		if (event == null)
			return;
		Minecraft mc = Minecraft.m_91087_();
		if (mc == null)
			return;
		this.music = SimpleSoundInstance.m_119745_(event);
		mc.m_91106_().m_120367_(this.music);
	}

	private SoundEvent selectSound() {
		if (this.data == null)
			return null;
		return switch (this.data.getResult()) {
		case 1 -> ModSounds.WAR_WON.get();
		case 2 -> ModSounds.WAR_LOST.get();
		default -> null;
		};
	}

	/**
	 * Stops the sound first so it does not keep playing over the next screen; super is reached
	 * only when no Minecraft instance exists.
	 */
	@Override
	public void m_7379_() {
		this.stopMusic();
		Minecraft mc = Minecraft.m_91087_();
		if (mc != null && this.parent != null) {
			mc.m_91152_(this.parent);
			return;
		}
		if (mc != null) {
			mc.m_91152_(new WarScreen());
			return;
		}
		super.m_7379_();
	}

	private void stopMusic() {
		if (this.music == null)
			return;
		Minecraft mc = Minecraft.m_91087_();
		if (mc != null)
			mc.m_91106_().m_120399_(this.music);
		// Cleared so a repeated call does nothing.
		this.music = null;
	}

	public boolean m_7043_() {
		return false;
	}

	@Override
	public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
		int panelH;
		this.m_280273_(gfx);
		int frameX = 10;
		int frameY = 8;
		int frameW = this.f_96543_ - 20;
		int frameH = this.f_96544_ - 16;
		UiTheme.drawFrame(gfx, this.f_96547_, frameX, frameY, frameW, frameH, this.titleForResult());
		// The panel is at most 600 wide and always 212 high; at width 400, frameW is 380, panelW
		// 340, panelX 30, and each column gets 162 after the 8-pixel gaps.
		int panelW = Math.min(600, frameW - 40);
		int panelX = (this.f_96543_ - panelW) / 2;
		int panelY = (this.f_96544_ - (panelH = 212)) / 2 - 10;
		int leftW = (panelW - 16) / 2;
		int rightW = panelW - 16 - leftW;
		UiTheme.drawPanel(gfx, panelX, panelY, panelW, panelH);
		UiTheme.drawPanel(gfx, panelX + 8, panelY + 28, leftW, panelH - 38);
		UiTheme.drawPanel(gfx, panelX + 8 + leftW + 8, panelY + 28, rightW, panelH - 38);
		UiTheme.drawClamped(gfx, this.f_96547_, safe(this.data.getAttackerName()) + " vs " +
				safe(this.data.getDefenderName()), panelX + 12, panelY + 10, panelW - 24, -1906448);
		String status = this.resultLabel();
		// Chip colour follows the same result codes as the texts: 1, 2, or any other value.
		int chipColor = this.data.getResult() == 1 ? -14498466 : (this.data.getResult() == 2 ? -1096636 : -278748);
		UiTheme.drawClamped(gfx, this.f_96547_, "Outcome: " + status, panelX + panelW - 144, panelY + 10, 132,
				chipColor);
		int leftX = panelX + 16;
		int leftY = panelY + 38;
		UiTheme.drawClamped(gfx, this.f_96547_, "War Type: " + formatType(this.data.getWarType()), leftX, leftY,
				leftW - 12, -4603184);
		UiTheme.drawClamped(gfx, this.f_96547_,
				"Final Score: " + this.data.getAttackerScore() + " - " + this.data.getDefenderScore(), leftX,
				leftY += 14, leftW - 12, -4603184);
		this.drawScoreBar(gfx, leftX, leftY += 14, leftW - 12, 10, this.data.getAttackerScore(),
				this.data.getDefenderScore());
		// Only result 0 shows a stalemate line; every other value, unknown ones included, lists
		// winner and loser. Both branches advance leftY so the reason line lands below them.
		if (this.data.getResult() == 0) {
			UiTheme.drawClamped(gfx, this.f_96547_, "Result: Stalemate", leftX, leftY += 16, leftW - 12, -278748);
			leftY += 14;
		} else {
			UiTheme.drawClamped(gfx, this.f_96547_, "Winner: " + safe(this.data.getWinnerName()), leftX, leftY += 16,
					leftW - 12, -4721254);
			UiTheme.drawClamped(gfx, this.f_96547_, "Loser: " + safe(this.data.getLoserName()), leftX, leftY += 14,
					leftW - 12, -495247);
			leftY += 14;
		}
		String reason = this.data.getReason();
		UiTheme.drawClamped(gfx, this.f_96547_,
				"Reason: " + (reason != null && !reason.isBlank() ? reason : "No additional details"), leftX, leftY,
				leftW - 12, -7035976);
		// The right column text starts 8 pixels inside its panel, the same inset leftX has in the
		// left panel.
		int rightX = panelX + 8 + leftW + 16;
		int rightY = panelY + 38;
		UiTheme.drawClamped(gfx, this.f_96547_, "After-Action Summary", rightX, rightY, rightW - 12, -7092739);
		UiTheme.drawClamped(gfx, this.f_96547_, this.summaryLine(), rightX, rightY += 16, rightW - 12, -3418655);
		UiTheme.drawClamped(gfx, this.f_96547_, "Ended: " + WarOutcomeScreen.formatEndTime(this.data.getEndedAt()), rightX,
				rightY += 14, rightW - 12, -6311220);
		UiTheme.drawClamped(gfx, this.f_96547_, "Use War Menu to review current fronts and new proposals.", rightX,
				rightY += 14, rightW - 12, -6311220);
		// Called last so the buttons are drawn on top of the panels.
		super.m_88315_(gfx, mouseX, mouseY, partialTick);
	}

	private String summaryLine() {
		if (this.data == null)
			return "No data.";
		return switch (this.data.getResult()) {
		case 1 -> safe(this.data.getWinnerName()) + " secures battlefield advantage.";
		case 2 -> safe(this.data.getLoserName()) + " yields ground and terms.";
		default -> "Both sides settle into a drawn conclusion.";
		};
	}

	private String resultLabel() {
		if (this.data == null)
			return "Unknown";
		return switch (this.data.getResult()) {
		case 1 -> "Victory";
		case 2 -> "Defeat";
		default -> "Draw";
		};
	}

	/**
	 * Zero or negative timestamps count as unset; other values are read as epoch milliseconds.
	 */
	private static String formatEndTime(long endedAt) {
		if (endedAt <= 0L)
			return "Unknown";
		return TIME_FORMAT.format(Instant.ofEpochMilli(endedAt));
	}

	private void drawScoreBar(GuiGraphics gfx, int x, int y, int w, int h, int attackerScore, int defenderScore) {
		// At least 1 so two zero scores cannot divide by zero; for example w 100 with scores 3 and
		// 1 gives total 4 and an attacker width of 75.
		int total = Math.max(1, attackerScore + defenderScore);
		int aW = (int) Math.round(w * ((double) attackerScore / total));
		gfx.m_280509_(x, y, x + w, y + h, -15788246);
		// With no positive score the bar is one flat fill instead of two parts.
		if (attackerScore <= 0 && defenderScore <= 0) {
			gfx.m_280509_(x, y, x + w, y + h, -14735049);
		} else {
			gfx.m_280509_(x, y, x + aW, y + h, -1096636);
			gfx.m_280509_(x + aW, y, x + w, y + h, -12877066);
		}
		// Thin lines along the top and bottom edges, drawn over whichever fill was used.
		gfx.m_280509_(x, y, x + w, y + 1, 855638016);
		gfx.m_280509_(x, y + h - 1, x + w, y + h, 855638016);
	}

	private Component titleForResult() {
		if (this.data == null)
			return Component.m_237113_("War Outcome");
		return switch (this.data.getResult()) {
		case 1 -> Component.m_237113_("War Victory");
		case 2 -> Component.m_237113_("War Defeat");
		default -> Component.m_237113_("War Draw");
		};
	}

	/**
	 * Lower-cases the raw type and capitalises its first character, so BORDER becomes Border; null
	 * or blank input gives Unknown.
	 */
	private static String formatType(String raw) {
		if (raw == null || raw.isBlank())
			return "Unknown";
		String lower = raw.toLowerCase(Locale.ROOT);
		return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
	}

	/**
	 * Turns missing names into empty text so the concatenated labels never show null.
	 */
	private static String safe(String value) {
		return value == null ? "" : value;
	}
}
