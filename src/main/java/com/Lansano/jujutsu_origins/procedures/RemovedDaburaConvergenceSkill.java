package com.Lansano.jujutsu_origins.procedures;

/**
 * Empty placeholder for the removed Dabura convergence skill.
 */
final class RemovedDaburaConvergenceSkill {
	/**
	 * The private constructor prevents any instances from being created.
	 */
	private RemovedDaburaConvergenceSkill() {
	}
}
