// Stand-in for Zendesk of the Zendesk support SDK (zendesk.core); no registry serves it.
// Zendesk is a remote help service; this keeps the identity the app sets and sends nothing.
package zendesk.core;

public enum Zendesk {
    INSTANCE;

    private Identity identity;

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
