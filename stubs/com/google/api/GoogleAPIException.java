/*
 * Stand-in: the served google-api-translate-java 0.92 lacks this class, which ActivityChat's
 * translator declares and catches. A plain checked exception.
 */
package com.google.api;

public class GoogleAPIException extends Exception {
}
