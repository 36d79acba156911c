// Stand-in for Identity of the Zendesk support SDK (zendesk.core); no registry serves it.
package zendesk.core;

/** Who the user is to the help center. */
public interface Identity {
}
