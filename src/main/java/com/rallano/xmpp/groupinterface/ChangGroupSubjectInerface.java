/*
 * Declares a public class with no members.
 */
package com.rallano.xmpp.groupinterface;

public class ChangGroupSubjectInerface {
}
