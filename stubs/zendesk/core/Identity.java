// Stand-in for Zendesk's SDK (a remote help-desk service, not rebuilt): the identity handed to it.
package zendesk.core;

public interface Identity {
}
