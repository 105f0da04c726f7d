/*
 * Selects which of two help pages PinHelpFragment inflates.
 */
package com.obnebex.v360.activities.connection;

enum HelpType
{
    Authroize, Follow;
}
