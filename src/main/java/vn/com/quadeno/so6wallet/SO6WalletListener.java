package vn.com.quadeno.so6wallet;

/**
 * Receives the outcome of a wallet purchase started by SO6Wallet.show; set through
 * SO6Wallet.initialize.
 */
public interface SO6WalletListener {
    void onWalletSuccess();

    void onWalletProcessing();

    void onWalletFailure();

    void onWalletCancelled();
}
