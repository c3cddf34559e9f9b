package com.lanretro.slic;

/**
 * Pairs a feature license with an index.
 */
final class ScanTarget
{
	private FeatureLicense target = null;
	private int index = 0;

	/**
	 * Creates a new ScanTarget.
	 * @param target The feature to target.
	 * @param index The index to target.
	 */
	ScanTarget(FeatureLicense target, int index)
	{
		this.target = target;
		this.index = index;
	}
	
	/**
	 * Gets the target associated with this ScanTarget.
	 * @return The target associated with this ScanTarget.
	 */
	FeatureLicense getTarget()
	{
		return this.target;
	}
	
	/**
	 * Gets the index associated with this ScanTarget.
	 * @return The index associated with this ScanTarget.
	 */
	int getIndex()
	{
		return this.index;
	}
}
