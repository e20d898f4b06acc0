/*
 * Stand-in for the business SDK's server-locator helper, handed to ServerLocator.initialize.
 */
package com.daltedex.business.config;

public class ServerLocatorAssist {
}
