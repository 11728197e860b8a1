/*
 * Two-valued enum, STA and JUN, with no fields or behaviour.
 */
package com.cymelia.schemaLinee;

enum LocalitaSchemaTipo {
	STA, JUN;
}
