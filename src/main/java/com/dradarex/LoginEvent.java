package com.dradarex;

/**
 * Posted once the login dialog has reached the site's home page and queued the parse again.
 */
public final class LoginEvent {
}
