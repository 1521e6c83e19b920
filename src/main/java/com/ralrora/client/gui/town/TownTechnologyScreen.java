package com.ralrora.client.gui.town;

import com.ralrora.client.gui.tech.TechnologyScreen;
import com.ralrora.technology.TechScope;

/**
 * Technology UI for town scope.
 *
 * Shares the generic technology browser implementation.
 */
public class TownTechnologyScreen extends TechnologyScreen {

    /**
     * Reuses the shared technology browser, limited to the town scope.
     */
    public TownTechnologyScreen() {
        super(TechScope.TOWN);
    }
}
