/**
 * Placeholder for an SMS transport. fetchScores and submitScore construct one and would use it
 * only for an address starting with "sms"; both of their addresses are http, so this is the
 * plainest class those lines compile against. It sends nothing.
 */
public class XConnection {
}
