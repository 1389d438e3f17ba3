// Makes the view binding classes (<pkg>.databinding.<Layout>Binding) from res/layout/*.xml, as the
// Android build does with viewBinding on: a final field per view with an id, getRoot(), and the
// static inflate(...) / bind(View) methods. The constructor is public, as the app's own inflaters
// (e.g. DashboardBindingInflater) call it with the views they looked up. Run by android-prep.sh:
//   java ViewBindingGen.java <res/layout dir> <output source root> <app package>
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Every layout is parsed and written in one pass, so the output for a layout depends only on that
 * layout's XML, the layout directory and the app package.
 */
public class ViewBindingGen {
    private static final String NS = "http://schemas.android.com/apk/res/android";

    /**
     * The three arguments are positional, in the order layout directory, output source root and
     * app package; a missing argument fails with an array index exception before any file is
     * written.
     */
    public static void main(String[] args) throws Exception {
        // Only the top level of the directory is listed, and the filter checks just the name
        // suffix; listFiles gives null when the path is not a readable directory, and the next
        // line then ends the run without output.
        File[] layouts = new File(args[0]).listFiles((d, n) -> n.endsWith(".xml"));
        if (layouts == null) return;
        String pkg = args[2] + ".databinding";
        // For an app package com.example, the classes go to <output root>/com/example/databinding,
        // matching their package declaration; mkdirs creates any missing parents.
        File dir = new File(args[1], pkg.replace('.', '/'));
        dir.mkdirs();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The id lookups in collect go by the Android namespace URI, and the parser records
        // namespace URIs only when it is namespace aware.
        factory.setNamespaceAware(true);
        for (File layout : layouts) {
            Element root = factory.newDocumentBuilder().parse(layout).getDocumentElement();
            // A merge layout has no single root view to type getRoot() and bind with, so it gets
            // no class at all.
            if (root.getTagName().equals("merge")) continue;
            // The layout name is turned to upper camel case; for example activity_main.xml becomes
            // ActivityMain, so the class is ActivityMainBinding.
            String name = camel(layout.getName().replace(".xml", ""), true) + "Binding";
            // The root's type is used four times: the rootView field, the constructor's first
            // parameter, getRoot()'s return type and the cast in bind.
            String rootType = type(root);
            List<String[]> views = new ArrayList<>(); // {field, type, id}
            // The field declarations, constructor parameters, assignments, bind locals and
            // constructor arguments all loop over this one list, so their orders always match.
            collect(root, views);
            StringBuilder s = new StringBuilder();
            s.append("package ").append(pkg).append(";\n\n")
                .append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n")
                .append("import androidx.viewbinding.ViewBinding;\nimport androidx.viewbinding.ViewBindings;\n")
                .append("import ").append(args[2]).append(".R;\n\n")
                .append("public final class ").append(name).append(" implements ViewBinding {\n")
                .append("  private final ").append(rootType).append(" rootView;\n");
            for (String[] v : views) s.append("  public final ").append(v[1]).append(' ').append(v[0]).append(";\n");
            s.append("\n  public ").append(name).append('(').append(rootType).append(" rootView");
            for (String[] v : views) s.append(", ").append(v[1]).append(' ').append(v[0]);
            s.append(") {\n    this.rootView = rootView;\n");
            for (String[] v : views) s.append("    this.").append(v[0]).append(" = ").append(v[0]).append(";\n");
            s.append("  }\n\n  @Override public ").append(rootType).append(" getRoot() { return rootView; }\n\n")
                .append("  public static ").append(name).append(" inflate(LayoutInflater inflater) {\n")
                .append("    return inflate(inflater, null, false);\n  }\n\n")
                .append("  public static ").append(name)
                .append(" inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {\n")
                .append("    View root = inflater.inflate(R.layout.").append(layout.getName().replace(".xml", ""))
                .append(", parent, false);\n    if (attachToParent) parent.addView(root);\n    return bind(root);\n  }\n\n")
                .append("  public static ").append(name).append(" bind(View rootView) {\n");
            for (String[] v : views) {
                s.append("    ").append(v[1]).append(' ').append(v[0]).append(" = ");
                // The root's entry carries an empty id, so bind casts rootView itself; for a root
                // LinearLayout with @+id/container, the output is a LinearLayout local assigned
                // from (android.widget.LinearLayout) rootView. Every other view is looked up among
                // rootView's children, and a missing one throws, naming its resource.
                if (v[2].equals("")) s.append('(').append(v[1]).append(") rootView;\n");
                else s.append("ViewBindings.findChildViewById(rootView, R.id.").append(v[2]).append(");\n")
                    .append("    if (").append(v[0]).append(" == null) throw new NullPointerException(")
                    .append("\"Missing required view with ID: \" + rootView.getResources().getResourceName(R.id.")
                    .append(v[2]).append("));\n");
            }
            // rootView comes in as a plain View, so it is cast to the root's type here to fit the
            // constructor's first parameter.
            s.append("    return new ").append(name).append("((").append(rootType).append(") rootView");
            for (String[] v : views) s.append(", ").append(v[0]);
            s.append(");\n  }\n}\n");
            // Files.writeString writes UTF-8 and replaces any earlier output of the same name, so
            // reruns overwrite.
            Files.writeString(new File(dir, name + ".java").toPath(), s.toString());
        }
    }

    // every view with an id, in document order; the root's own id names the root (no lookup);
    // <fragment> tags get no field, as in Android's view binding
    private static void collect(Element e, List<String[]> views) {
        // getAttributeNS gives an empty string when there is no android:id, and that fails both
        // prefix checks below.
        String id = e.getAttributeNS(NS, "id");
        if ((id.startsWith("@+id/") || id.startsWith("@id/")) && !e.getTagName().equals("fragment")) {
            // Everything after the first slash is the resource name, so @+id/title_text gives the
            // id title_text and the field titleText.
            String res = id.substring(id.indexOf('/') + 1);
            // Only the document element has the document as its parent.
            boolean isRoot = e.getParentNode().getNodeType() == Node.DOCUMENT_NODE;
            views.add(new String[] {camel(res, false), type(e), isRoot ? "" : res});
        }
        // Children are still walked under a fragment tag, so a view inside one gets a field even
        // though the fragment itself does not.
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) collect((Element) c, views);
        }
    }

    /**
     * For a TextView tag this returns android.widget.TextView, and for
     * androidx.recyclerview.widget.RecyclerView it returns the name as written. A <view> tag takes
     * its type from its plain class attribute, and include and fragment are typed as View.
     */
    private static String type(Element e) {
        String tag = e.getTagName();
        if (tag.equals("view")) tag = e.getAttribute("class");
        if (tag.contains(".")) return tag;
        switch (tag) {
            case "View": case "ViewGroup": case "ViewStub": case "SurfaceView": case "TextureView":
                return "android.view." + tag;
            case "WebView":
                return "android.webkit.WebView";
            case "include": case "fragment":
                return "android.view.View";
            default:
                return "android.widget." + tag;
        }
    }

    /**
     * Each underscore is dropped and the next character is upper-cased; all other characters are
     * kept. So title_text gives titleText, a__b gives aB, and a trailing underscore simply
     * vanishes.
     */
    private static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        boolean up = upper;
        for (char c : s.toCharArray()) {
            if (c == '_') { up = true; continue; }
            b.append(up ? Character.toUpperCase(c) : c);
            up = false;
        }
        return b.toString();
    }
}
