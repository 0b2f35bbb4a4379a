package stubserver;

/** Trade records put straight into the stand-in's state, for the list screens. */
public final class Seed {
    private Seed() {
    }

    public static void records(WalletState state, String walletId, String direction, String type, int count) {
        // Record i gets amount 100*i and request id "S"+i, e.g. 300 and "S3".
        for (int i = 1; i <= count; i++) state.record(state.wallet(walletId), direction, type, 100L * i, "S" + i, "");
    }
}
