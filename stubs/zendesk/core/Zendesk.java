// Stand-in for Zendesk's SDK (a remote help-desk service, not rebuilt): keeps the identity it is given.
package zendesk.core;

public enum Zendesk {
    INSTANCE;

    private Identity identity;

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
