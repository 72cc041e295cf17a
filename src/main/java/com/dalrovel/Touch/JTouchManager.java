package com.dalrovel.Touch;

import java.util.HashMap;

/**
 * Keeps the fingers that are down, by pointer id, with their last position. Move and up for a
 * finger that is not down answer null.
 */
public class JTouchManager
{
    public static class JTouch
    {
    	public final int m_nID;
    	public float m_fX;
    	public float m_fY;

    	JTouch(int _nID, float _fx, float _fy)
    	{
    		m_nID = _nID;
    		m_fX = _fx;
    		m_fY = _fy;
    	}
    }

    private final HashMap<Integer, JTouch> m_kTouches = new HashMap<Integer, JTouch>();

    public JTouch OnDown(int _nID, float _fx, float _fy)
    {
    	JTouch touch = new JTouch(_nID, _fx, _fy);
    	m_kTouches.put(_nID, touch);
    	return touch;
    }

    public JTouch OnMove(int _nID, float _fx, float _fy)
    {
    	JTouch touch = m_kTouches.get(_nID);
    	if (touch != null)
    	{
    		touch.m_fX = _fx;
    		touch.m_fY = _fy;
    	}
    	return touch;
    }

    public JTouch OnUp(int _nID, float _fx, float _fy)
    {
    	JTouch touch = OnMove(_nID, _fx, _fy);
    	m_kTouches.remove(_nID);
    	return touch;
    }
}
