/*
 * Declares only an empty private object with no members.
 */
package com.rentalio.stickytape

private object LibExtensions
