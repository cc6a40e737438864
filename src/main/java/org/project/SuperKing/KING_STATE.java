/*
 * Declares six package-private enum constants, KS_Stay through KS_Die, with no fields or methods.
 */
package org.project.SuperKing;

enum KING_STATE
{
	KS_Stay, KS_Fly1, KS_Fly2, KS_Cannon, KS_Fire, KS_Die
};
