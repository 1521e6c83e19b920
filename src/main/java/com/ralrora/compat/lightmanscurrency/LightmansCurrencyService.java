/*
 * Adapts the Lightman's Currency money API to CurrencyService by resolving its static methods
 * reflectively, once, in the constructor. The bank balance, withdraw and deposit methods must all
 * resolve for the service to be available. The wallet withdrawal is optional; when it is absent,
 * physical withdrawals fall back to the bank. Each operation returns 0 or false when the service
 * is unavailable. Transfers go through helpers that build int or long arguments to match the
 * resolved signature and that read several kinds of return value.
 */
package com.ralrora.compat.lightmanscurrency;

import com.ralrora.economy.currency.CurrencyService;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class LightmansCurrencyService implements CurrencyService {
    private final Method getBankBalance;
    private final Method withdrawBank;
    private final Method depositBank;
    private final Method withdrawWallet;
    private final boolean available;

    public LightmansCurrencyService() {
        Method bank = null;
        Method withdraw = null;
        Method deposit = null;
        Method wallet = null;
        boolean ok = false;
        // If the API class is absent, the catch leaves every method null and available false.
        try {
            Class<?> api = Class.forName("io.github.lightman314.lightmanscurrency.api.money.MoneyAPI");
            bank = findMethod(api, "getBankBalance", UUID.class);
            if (bank == null) bank = findMethod(api, "getBalance", UUID.class);
            withdraw = findAmountMethod(api, new String[] {"withdrawBank", "withdraw"}, UUID.class);
            deposit = findAmountMethod(api, new String[] {"depositBank", "deposit"}, UUID.class);
            wallet = findAmountMethod(api, new String[] {"withdrawWallet", "withdrawPlayer", "withdraw"}, ServerPlayer.class);
            // The wallet method is not part of this check, so a failed wallet lookup still leaves
            // the service available.
            ok = bank != null && withdraw != null && deposit != null;
        } catch (Throwable ignored) {
            ok = false;
        }
        this.getBankBalance = bank;
        this.withdrawBank = withdraw;
        this.depositBank = deposit;
        this.withdrawWallet = wallet;
        this.available = ok;
    }

    public boolean isAvailable() {
        return available;
    }

    @Override
    public int getBankBalance(UUID playerId) {
        if (!available) return 0;
        return invokeInt(getBankBalance, playerId);
    }

    @Override
    public boolean withdrawBank(UUID playerId, int amount) {
        if (!available) return false;
        return invokeBankTransfer(withdrawBank, playerId, amount, false);
    }

    @Override
    public boolean depositBank(UUID playerId, int amount) {
        if (!available) return false;
        return invokeBankTransfer(depositBank, playerId, amount, true);
    }

    @Override
    public boolean withdrawPhysical(ServerPlayer player, int amount) {
        if (!available) return false;
        if (withdrawWallet != null) {
            return invokeWalletTransfer(withdrawWallet, player, amount);
        }
        // Without a wallet method, the amount is taken from the bank account keyed by the player's
        // UUID instead.
        return withdrawBank(player.m_20148_(), amount);
    }

    // Looks up a static method taking (firstParam, int) or (firstParam, long) under any of the given names.
    private static Method findAmountMethod(Class<?> cls, String[] names, Class<?> firstParam) {
        // Names are tried in array order, and int before long for each name, so for deposits
        // depositBank(UUID, long) is chosen over deposit(UUID, int).
        for (String name : names) {
            Method method = findMethod(cls, name, firstParam, int.class);
            if (method != null) return method;
            method = findMethod(cls, name, firstParam, long.class);
            if (method != null) return method;
        }
        return null;
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>... params) {
        try {
            return cls.getMethod(name, params);
        } catch (NoSuchMethodException ex) {
            return null;
        }
    }

    private static int invokeInt(Method method, Object... args) {
        try {
            Object result = method.invoke(null, args);
            // A null or non-numeric result, or any exception, reads as a balance of 0.
            if (!(result instanceof Number number)) return 0;
            return number.intValue();
        } catch (Throwable e) {
            return 0;
        }
    }

    private static boolean invokeBoolean(Method method, Object... args) {
        try {
            Object result = method.invoke(null, args);
            // A numeric result counts as success when it is non-negative. Any other non-void
            // result counts as failure, and a void method counts as success once it returns
            // without throwing.
            if (result instanceof Boolean value) return value;
            if (result instanceof Number number) return number.longValue() >= 0L;
            if (method.getReturnType() != void.class) return false;
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private boolean invokeBankTransfer(Method method, UUID playerId, int amount, boolean deposit) {
        // Non-positive amounts are refused before any call is made.
        if (method == null || amount <= 0) return false;
        boolean returnsBoolean = isBooleanReturn(method);
        if (returnsBoolean) {
            return invokeBoolean(method, buildArgs(method, playerId, amount));
        }
        // Without a boolean result, success is confirmed by comparing balances before and after.
        int before = getBankBalance(playerId);
        if (!invokeBoolean(method, buildArgs(method, playerId, amount))) return false;
        int after = getBankBalance(playerId);
        // For a deposit of 30 from a balance of 100, the balance must reach at least 130; for a
        // withdrawal of 30, it must drop to 70 or below.
        return deposit ? after >= before + amount : after <= before - amount;
    }

    private boolean invokeWalletTransfer(Method method, ServerPlayer player, int amount) {
        if (method == null || player == null || amount <= 0) return false;
        if (isBooleanReturn(method)) {
            return invokeBoolean(method, buildArgs(method, player, amount));
        }
        return invokeBoolean(method, buildArgs(method, player, amount));
    }

    private static boolean isBooleanReturn(Method method) {
        Class<?> ret = method.getReturnType();
        return ret == boolean.class || ret == Boolean.class;
    }

    private static Object[] buildArgs(Method method, Object first, int amount) {
        Class<?>[] params = method.getParameterTypes();
        // The amount stays boxed as an Integer unless the second parameter is long or Long; then
        // it is widened so that the reflective invoke matches the signature.
        Object amt = amount;
        if (params.length > 1) {
            Class<?> type = params[1];
            if (type == long.class || type == Long.class) {
                amt = (long) amount;
            }
        }
        return new Object[] {first, amt};
    }
}
