// Stand-in for Xaero's MapDimension: a dimension's map folder and its multiworlds (ids, names, the current one), kept in a config file there.
package xaero.map.world;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapDimension {
    private static final String CONFIG = "multiworlds.txt"; // the current id, then a line "id<TAB>name" per multiworld

    private final MapWorld mapWorld;
    private final Path folder;
    private final Map<String, String> names = new LinkedHashMap<>(); // id -> name, null when unnamed
    private String currentMultiworld;

    MapDimension(MapWorld mapWorld, Path folder) {
        this.mapWorld = mapWorld;
        this.folder = folder;
        Path config = folder.resolve(CONFIG);
        try {
            if (!Files.exists(config)) {
                addMultiworldChecked("default");
                setMultiworldUnsynced("default");
                return;
            }
            List<String> lines = Files.readAllLines(config);
            currentMultiworld = lines.get(0);
            for (String line : lines.subList(1, lines.size())) {
                String[] idName = line.split("\t", 2);
                names.put(idName[0], idName.length < 2 || idName[1].isEmpty() ? null : idName[1]);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public MapWorld getMapWorld() {
        return mapWorld;
    }

    public Path getMainFolderPath() {
        return folder;
    }

    public String getCurrentMultiworld() {
        return currentMultiworld;
    }

    public List<String> getMultiworldIdsCopy() {
        return new ArrayList<>(names.keySet());
    }

    public String getMultiworldName(String mwId) {
        return names.get(mwId);
    }

    /** false where the id exists already. */
    public boolean addMultiworldChecked(String mwId) {
        if (names.containsKey(mwId)) return false;
        names.put(mwId, null);
        return true;
    }

    public void setMultiworldUnsynced(String mwId) {
        currentMultiworld = mwId;
    }

    public void setMultiworldName(String mwId, String name) {
        names.put(mwId, name);
    }

    public void saveConfigUnsynced() {
        StringBuilder sb = new StringBuilder(currentMultiworld).append('\n');
        names.forEach((id, name) -> sb.append(id).append('\t').append(name == null ? "" : name).append('\n'));
        try {
            Files.createDirectories(folder);
            Files.writeString(folder.resolve(CONFIG), sb);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
