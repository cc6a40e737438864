/*
 * A wheel actor with a random size factor and one of five random images. Its scaled radius is what
 * PlayerSprite uses to orbit it.
 */
package org.project.SuperKing;

import java.util.Random;

import org.project.Common.Macros;
import org.project.Common.MathUtils;

public class WheelSprite extends ActorSprite {
	public enum Type {
		Type_Iron,
		Type_Stone,
		Type_Wood
	}
	
	public float m_ftRotateSpeed = 80f;
	public float m_nRadius = 38 * Macros.SF;
	public float m_ftScale = 1 + MathUtils.random(1.0f);	
	
	
	public static WheelSprite sprite(int nType) {
		Type[] types = Type.values();
		// nType must be 0 to 2, or the array index throws.
		return sprite(types[nType]);
	}
	
	public static WheelSprite sprite(Type type) {		
		Random rn = new Random();
		// The type is not used; one of the images w_1 to w_5 is picked at random.
		int k = rn.nextInt(5);
		return new WheelSprite("w_" + (k + 1) + ".png");
	}

	
	public WheelSprite(String filePath) {
		super(filePath);
		float ftScale = getScaleY();
		// Field initializers have already run here, so the random m_ftScale multiplies whatever
		// scale the image already had.
		setScaleX(m_ftScale * ftScale);
		setScaleY(m_ftScale * ftScale);
	}
	
	public float getRadius() {
		return m_nRadius * m_ftScale;
	}	
}
