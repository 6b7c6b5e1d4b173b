/*
 * Checks that BuzzingMolecules.collide keeps the summed velocity components and the summed squared
 * speeds of an off-centre pair. It also checks that a head-on pair swaps velocities.
 */
package com.obroria.toys;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BuzzingMoleculesTest {
    @Test
    void collisionsKeepMomentumAndEnergy() {
        BuzzingMolecules.Molecule a = new BuzzingMolecules.Molecule(0, 0, 100, 30),
                b = new BuzzingMolecules.Molecule(20, 10, -40, 70);
        double px = a.v.x + b.v.x, py = a.v.y + b.v.y;
        // No mass or one-half factor appears, so both molecules are weighed alike.
        double energy = a.speed() * a.speed() + b.speed() * b.speed();
        BuzzingMolecules.collide(a, b);
        assertEquals(px, a.v.x + b.v.x, 1e-9);
        assertEquals(py, a.v.y + b.v.y, 1e-9);
        assertEquals(energy, a.speed() * a.speed() + b.speed() * b.speed(), 1e-6);
        // Pins the energy to the constructor's last two arguments: 10000 + 900 + 1600 + 4900 =
        // 17400, so those arguments are the velocity.
        assertEquals(energy, 100 * 100 + 30 * 30 + 40 * 40 + 70 * 70, 1e-6);

        // head on, along the line of centres: the velocities swap
        BuzzingMolecules.Molecule c = new BuzzingMolecules.Molecule(0, 0, 100, 0),
                d = new BuzzingMolecules.Molecule(24, 0, 0, 0);
        // The centres (0,0) and (24,0) lie on the x axis, which is also the line of c's velocity,
        // so all of c's motion passes to d.
        BuzzingMolecules.collide(c, d);
        assertEquals(0, c.speed(), 1e-9);
        assertEquals(100, d.v.x, 1e-9);
    }
}
