// Reads the query that Fembed builds. Its links are not URL-escaped, so each one runs up to the next known key.
var query = location.search.substring(1);

function param(name) {
    var found = query.match(new RegExp('(?:^|&)' + name + '=([\\s\\S]*?)(?=&(?:video[123]?|poster|base|title|status|sub|sub_url|id_time)=|$)'));
    return found ? found[1] : '';
}

function text(value) {
    try {
        return decodeURIComponent(value);
    } catch (e) {
        return value;
    }
}

// With base=yes a link is in Base64 (blanks, such as line breaks, are dropped).
function link(value) {
    return value && param('base') === 'yes' ? atob(text(value).replace(/\s/g, '')) : value;
}
