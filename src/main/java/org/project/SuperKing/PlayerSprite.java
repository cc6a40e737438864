/*
 * Moves the player character through its states: riding a wheel, jumping, flying under gravity,
 * being fired, hidden in a cannon, or dead. attachWheel puts the king in the stay state on a
 * wheel. jump moves it into the first and then the second flight state, and selFireKing launches
 * it at double speed. step, called once per frame, advances the king for its current state. While
 * it flies, the king is held a margin inside the window and the overshoot is handed to the parent
 * layer so the scene scrolls instead.
 */
package org.project.SuperKing;

import com.nordedex.spacehop_raw.R;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.project.Common.Macros;
import org.project.Common.MathUtils;

public class PlayerSprite extends CCSprite {

	public CGPoint m_ptVelocity;
	public ActorSprite 	m_currentActor;
	public KING_STATE	m_ksState;
	public float		m_ftStayTimeCounter;
	/**
	 * Collision radius in logical units, added to the wheel radius to place the king on the
	 * wheel's rim.
	 */
	public final float   m_nRadius = 15.f;
	public final float   RADIS = m_nRadius;
	public float		m_wheelScaleK;
	/**
	 * Launch speed and gravity, scaled by Macros.SF and converted into screen units; firing uses
	 * twice VO.
	 */
	public final int 	VO = (int) (Macros.LOGICAL_TO_REAL_X(220 * Macros.SF));
	public final int	G = (int) (Macros.LOGICAL_TO_REAL_Y(220 * Macros.SF));
	/**
	 * Margin from each window edge that a flying king may not cross unless isEndDown is set.
	 */
	public final int	OUT_DELTA = (int) (Macros.LOGICAL_TO_REAL_X(40 * Macros.SF));
	public CGPoint	m_ptOrigin;
	public int counter = 0;
	/**
	 * When true, step leaves a flying or fired king where it is.
	 */
	public boolean isCollidgeBox;
	public boolean isRealFly;
	public static void initialize() {
	}
	
	public static PlayerSprite sprite(PlayLayer parent)
	{
		return new PlayerSprite(parent);
	}
	
	private PlayLayer     m_parent = null;
	
	/**
	 * The stay image is this sprite itself; the flying image is a hidden child that is shown while
	 * airborne and shifted 7 units left of centre.
	 */
	public PlayerSprite(PlayLayer parent) {		
		super("king (1).png");		
	    m_sprtFlying = CCSprite.sprite("king (2).png");
	    addChild(m_sprtFlying);		
		m_sprtFlying.setPosition(( m_sprtFlying.getContentSize().width / 2) -7, m_sprtFlying.getContentSize().height / 2);
		m_sprtFlying.setVisible(false);
		isEndDown = false;
		m_parent = parent;
	}
	
	public void startAnimate()
	{
	}


	/**
	 * The wheel centre becomes the orbit origin, and the king starts on the rim directly to its
	 * right, at the wheel radius plus the king radius.
	 */
	public void attachWheel(WheelSprite sprtWheel) {
		m_currentActor = sprtWheel;
		m_ksState = KING_STATE.KS_Stay;
		m_ptOrigin = sprtWheel.getPosition();
		m_wheelScaleK = sprtWheel.m_ftScale;
		isEndDown = false;
		sprtWheel.isHomeWheel = true;
		setPosition(CGPoint.ccpAdd(sprtWheel.getPosition(), Macros.LOGICAL_TO_REAL(CGPoint.ccp(sprtWheel.getRadius() + m_nRadius, 0))));
	}

	public void step(float ftInterval) {
		if (m_ksState == KING_STATE.KS_Die) {
		} else if (m_ksState == KING_STATE.KS_Cannon) {
			setVisible(false);
		} else if (m_ksState == KING_STATE.KS_Stay) {
			if(m_sprtFlying.getVisible() == true)
				m_sprtFlying.setVisible(false);
			
			// Wraps back to zero once it passes 4 seconds; jump also resets it.
			m_ftStayTimeCounter += ftInterval;
			if (m_ftStayTimeCounter > 4.0f) {
				m_ftStayTimeCounter = 0;
			}
			WheelSprite sprtWheel = (WheelSprite) m_currentActor;
			// Rotation is in degrees, so a speed of 80 turns the king 80 degrees a second. At
			// rotation 90 the angle is -π/2 and the king sits straight below the wheel centre.
			setRotation(getRotation() + sprtWheel.m_ftRotateSpeed * ftInterval);
			float ftAlpha = (-getRotation() / 180 * (float) Math.PI);			
			float rRadius = Macros.LOGICAL_TO_REAL_Y(sprtWheel.getRadius()
					+ m_nRadius);
			setPosition(CGPoint.ccpAdd(
					m_ptOrigin,
					CGPoint.ccp(MathUtils.cos(ftAlpha) * rRadius, MathUtils
							.sin(ftAlpha)
							* rRadius)));
		}
		else if(isCollidgeBox == false)
		{					
			// Only the two jump states feel gravity; a fired king moves in a straight line at
			// constant velocity.
			if(m_ksState == KING_STATE.KS_Fly1 || m_ksState == KING_STATE.KS_Fly2)
			{
				if(m_sprtFlying.getVisible() == false)
					m_sprtFlying.setVisible(true);
				m_ptVelocity = CGPoint.ccp( m_ptVelocity.x, m_ptVelocity.y - G * ftInterval);
			}
			
			CGPoint ptOldPos = getPosition();
			CGPoint ptNewPos = CGPoint.ccpAdd(ptOldPos, CGPoint.ccpMult(m_ptVelocity, ftInterval));
			
			// An upward velocity gives a negative rotation, which jump relies on when it picks the
			// second-jump angle.
			setRotation(-MathUtils.atan2(m_ptVelocity.y, m_ptVelocity.x) * 180 / (float) Math.PI);
			setPosition(ptNewPos);
			
			// keep the king inside the screen border and let the layer scroll instead
			if(isEndDown == false)
			{
				CGPoint ptDelta = CGPoint.zero();
				if(ptNewPos.y > Macros.m_szWindow.height - OUT_DELTA)
				{
					// Example: window height 800 and OUT_DELTA 40 with a new y of 770 give a delta
					// of 10. The king is clamped to 760 and the parent receives (0, -10).
					ptDelta.y = ptNewPos.y - (Macros.m_szWindow.height - OUT_DELTA);
					ptNewPos.y = Macros.m_szWindow.height - OUT_DELTA;
				}
				else if(getPosition().y < OUT_DELTA)
				{
					ptDelta.y = ptNewPos.y - OUT_DELTA;
					ptNewPos.y = OUT_DELTA;
				}
				if(ptNewPos.x < OUT_DELTA)
				{
					ptDelta.x = ptNewPos.x - OUT_DELTA;
					ptNewPos.x = OUT_DELTA;
				}
				else if(ptNewPos.x > Macros.m_szWindow.width - OUT_DELTA)
				{
					ptDelta.x = ptNewPos.x - (Macros.m_szWindow.width - OUT_DELTA);
					ptNewPos.x = Macros.m_szWindow.width - OUT_DELTA;
				}
				
				setRotation(-MathUtils.atan2(m_ptVelocity.y, m_ptVelocity.x) * 180 / (float) Math.PI);
				setPosition(ptNewPos);
			
				// The parent is told only when a clamp happened, and it gets the negated
				// overshoot.
				if(ptDelta.x != 0. || ptDelta.y != 0.)
					m_parent.playerOutMove(CGPoint.ccpMult(ptDelta, -1.f));
			}
			
		}
	}

		
	public boolean isEndDown;
	public void jump() {
		switch(m_ksState)
		{
		// The launch direction is the king's angle on the wheel, so the velocity points straight
		// out from the wheel centre at speed VO.
		case KS_Stay:
			m_ftStayTimeCounter = 0.0f;
			if(GameDoc.m_bEffectMute == false)
				SoundManager._sharedSoundManager.playEffect(R.raw.jump3);
			m_ksState = KING_STATE.KS_Fly1;
			float alpha = -getRotation() / 180 * (float) Math.PI;
			m_ptVelocity = CGPoint.ccp(VO * MathUtils.cos(alpha), VO * MathUtils.sin(alpha));
			startAnimate();
			break;
			
		case KS_Fly1:
			if(GameDoc.m_bEffectMute == false)
				SoundManager._sharedSoundManager.playEffect(R.raw.jump3);
			m_ksState = KING_STATE.KS_Fly2;
			// Rotation is truncated to whole degrees. From -135 to -45 the heading is kept at full
			// speed VO; above -180 up to -135 it is set to -135; from -45 up to 0 it is set to
			// -45. Anything else, such as a level or downward heading, only flips the vertical
			// velocity. Example: -30 becomes -45, giving velocity (0.707·VO, 0.707·VO).
			float realAlpha = (int)getRotation() % 360;
			if(realAlpha > -135 && realAlpha < -45)
			{
				setRotation(getRotation());
				float alpha2 = -getRotation() / 180 * (float) Math.PI;
				m_ptVelocity = CGPoint.make(VO * MathUtils.cos(alpha2), VO * MathUtils.sin(alpha2));			
			}
			else if(realAlpha > -180 && realAlpha <= -135)
			{
				setRotation(-135);
				float alpha2 = -getRotation() / 180 * (float) Math.PI;
				m_ptVelocity = CGPoint.make(VO * MathUtils.cos(alpha2), VO * MathUtils.sin(alpha2));
			}
			else if(realAlpha >= -45 && realAlpha < 0)
			{
				setRotation(-45);
				float alpha2 = -getRotation() / 180 * (float) Math.PI;
				m_ptVelocity = CGPoint.make(VO * MathUtils.cos(alpha2), VO * MathUtils.sin(alpha2));
			}
			else
			{
				setRotation(getRotation());
				m_ptVelocity = (CGPoint.make(m_ptVelocity.x, -m_ptVelocity.y));
			}
			break;
			default:
				break;		
		}
	}
	
	
	
	public CCSprite m_sprtFlying;
	/**
	 * Launches at twice VO along the current rotation and shows the sprite again after the cannon
	 * hid it. The current actor must be set, because it is marked active.
	 */
	public void selFireKing() {
		if(GameDoc.m_bEffectMute == false)
			SoundManager._sharedSoundManager.playEffect(R.raw.cannon1);
		m_ksState = KING_STATE.KS_Fire;
		float alpha = -getRotation() / 180 * (float) Math.PI;		
		m_ptVelocity = CGPoint.make(VO * 2 * MathUtils.cos(alpha), VO * 2 * MathUtils.sin(alpha));
		setVisible(true);
		m_currentActor.isActive = true;
	}

	public CGRect rect()
	{
		// The box is centred on the position. Example: content 30×40 at scale 1 and position (100,
		// 200) gives the box (85, 180, 30, 40).
		CGSize s = getContentSize();
        return CGRect.make(-s.width * getScaleX() / 2 + getPosition().x,
                       -s.height * getScaleY() / 2 + getPosition().y,
                       s.width * getScaleX(),
                       s.height * getScaleY());          
    }


}
