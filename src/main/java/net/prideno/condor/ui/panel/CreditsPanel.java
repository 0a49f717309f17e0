/*
 * Builds a scrollable credits panel with a title, a fixed list of developers and a list of
 * translators grouped by language, read from JSON through parseTranslators. parseTranslators
 * merges contributors for each language, drops entries that defineContributor rejects, sorts the
 * languages and reverses each name list. The panel fades itself in and out, and since it can be
 * closed and has no action actor, MenuFrame shows the close button and an empty action cell while
 * it is on top.
 */
package net.prideno.condor.ui.panel;

import static net.prideno.condor.ui.AspectRatio.scaleX;
import static net.prideno.condor.ui.AspectRatio.scaleY;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectMap.Entry;
import com.badlogic.gdx.utils.OrderedMap;

import net.prideno.condor.Condor;
import net.prideno.condor.i18n.Translations;

public class CreditsPanel extends BasePanel {

	/**
	 * Label containing the title of the panel
	 */
	public final Label creditsTitleLabel;

	/**
	 * Table containing all game credits
	 */
	public final Table creditsTable;

	/**
	 * Label before the (fixed) list of game developers
	 */
	public final Label creditsDevelopmentLabel;

	/**
	 * Label before the (dynamic) list of game translators
	 */
	public final Label creditsTranslationsLabel;

	public CreditsPanel(Skin skin, Condor app) {
		super(skin);

		// Credits labels & tables
		this.creditsTable = new Table(skin);
		creditsTable.setTouchable(Touchable.disabled);
		creditsTable.setVisible(false);
		this.creditsTitleLabel = new Label("", skin, "bigger");
		creditsTitleLabel.setAlignment(Align.center);
		this.creditsDevelopmentLabel = new Label("", skin, "big");
		Table creditsDeveloperTable = new Table(skin);
		String[] developers = {
				"Example Studio",
		};
		for (String developer : developers) {
			creditsDeveloperTable.row();

			Label label = new Label(developer, skin, "special");
			creditsDeveloperTable.add(label).width(scaleX(600)).growX();
		}

		this.creditsTranslationsLabel = new Label("", skin, "big");
		Table creditsTranslatorsTable = new Table(skin);
		// Entries come out grouped by sorted language name, so the labels are listed language by
		// language.
		OrderedMap<String, Array<String>> translatorsList = parseTranslators(app.assets.translators());
		for (Entry<String, Array<String>> translators : translatorsList.entries()) {
			String language = translators.key;
			
			for (String translator : translators.value) {
				// Each translator gets one wrapped row in the form "name (language)"; a language
				// whose contributors were all rejected adds no rows.
				Label label = new Label(translator + " (" + language + ")", skin, "special");
				label.setWrap(true);
				creditsTranslatorsTable.row();
				creditsTranslatorsTable.add(label).width(scaleX(600)).growX();
			}
		}

		// Build credits table
		creditsTable.defaults().growX();
		
		this.row().padTop(scaleY(20));
		this.add(creditsTitleLabel).expandX().center();
		
		Table creditsContentTable = new Table(skin);
		creditsContentTable.defaults().growX();
		creditsContentTable.row().padTop(scaleY(20));
		creditsContentTable.add(creditsDevelopmentLabel);
		creditsContentTable.row().padTop(scaleY(10));
		creditsContentTable.add(creditsDeveloperTable).expandX();
		creditsContentTable.row().padTop(scaleY(20));
		creditsContentTable.add(creditsTranslationsLabel);
		creditsContentTable.row().padTop(scaleY(10));
		creditsContentTable.add(creditsTranslatorsTable).expandY().top();
		
		// Only the content below the title scrolls, so the title stays in place.
		ScrollPane scroller = new ScrollPane(creditsContentTable);
		this.row();
		this.add(scroller).grow();
	}

	/**
	 * Expects an iterable of groups, each holding children named by language whose elements are
	 * [mail, name] pairs. Names for the same language are merged across groups and deduplicated
	 * with equals. Example: one group gives a language N1, N2 and another gives N1 again, so the
	 * list is [N1, N2], which is reversed to [N2, N1].
	 */
	public static OrderedMap<String, Array<String>> parseTranslators(JsonValue translators) {
		ObjectMap<String, Array<String>> map = new ObjectMap<String, Array<String>>();

		for (JsonValue languageGroup : translators)
			for (JsonValue translations : languageGroup) {
				String language = translations.name;
				Array<String> names = map.get(language);
				// The array is created before any entry is checked, so a language whose entries
				// are all rejected still remains as a key with an empty list.
				if (names == null) {
					names = new Array<String>();
					map.put(language, names);
				}
				for (JsonValue translation : translations) {
					String name = defineContributor(translation);
					// contains with false compares by equals, so equal names from different mail
					// entries count once.
					if (name != null && !names.contains(name, false)) {
						names.add(name);
					}
				}
			}

		// These two languages are dropped after merging, so their contributors are never listed.
		map.remove("English");
		map.remove("French");

		Array<String> sortedKeys = map.keys().toArray();
		// Natural String order is case-sensitive, so capitalised language names sort before
		// lowercase ones.
		sortedKeys.sort();
		OrderedMap<String, Array<String>> orderedMap = new OrderedMap<String, Array<String>>();
		for (String key : sortedKeys) {
			Array<String> names = map.get(key);
			// Reverses the first-seen order in place; the same array object is stored in the
			// result.
			names.reverse();
			orderedMap.put(key, names);
		}

		return orderedMap;
	}

	public static String defineContributor(JsonValue entry) {
		// require throws if the entry has no element at this index, so a malformed entry aborts
		// parsing rather than being skipped.
		String mail = entry.require(0).asString();

		// Exclude defined people
		if (mail.equals("excluded.one@mail.example") || mail.equals("excluded.two@mail.example") || mail.equals("excluded.three@mail.example")) {
			return null;
		}

		// Exclude weblate service
		if (mail.endsWith("@weblate.org")) {
			return null;
		}

		// Read only after the mail checks pass, so rejected entries need no name.
		String name = entry.require(1).asString();

		if (name.startsWith("Player ")) {
			name = name.substring("Player ".length());
		}

		// Keeps the text before the first '@'. Example: "Player xy@z" becomes "xy@z" after the
		// prefix check, then "xy". An '@' at index 0 is left as it is.
		int idx = name.indexOf('@');
		if (idx > 0) {
			name = name.substring(0, idx);
		}

		return name;
	}

	@Override
	public boolean canBeClosed() {
		// Makes MenuFrame show the close button instead of restart while this panel is on top.
		return true;
	}

	@Override
	public Actor getActionActor() {
		// null makes MenuFrame empty the bottom action cell.
		return null;
	}

	@Override
	public void hide(boolean removeActor) {
		// With removeActor the panel leaves contentStack after fading; otherwise a zero delay
		// keeps the same sequence shape and the panel stays for a later show.
		SequenceAction hide = Actions.sequence(Actions.fadeOut(0.5f), Actions.visible(false), removeActor ? Actions.removeActor() : Actions.delay(0));
		clearActions(); addAction(hide);
	}

	@Override
	public void refresh(Translations translations) {
		// The title is fixed text and does not change with the language.
		creditsTitleLabel.setText("Condor");
		creditsDevelopmentLabel.setText(translations.g("condor.credits.developers"));
		creditsTranslationsLabel.setText(translations.g("condor.credits.translators"));
	}

	@Override
	public void show() {
		// clearActions cancels a pending hide, including its removal, so a panel shown again
		// quickly is not taken out of the stack.
		SequenceAction show = Actions.sequence(Actions.fadeOut(0f), Actions.visible(true), Actions.fadeIn(0.5f));
		clearActions(); addAction(show);
	}

}
